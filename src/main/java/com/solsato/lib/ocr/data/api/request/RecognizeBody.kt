/*
 * JSON body of ocr/recognize: the document id, a Base64 photo and a document type string.
 */
package com.solsato.lib.ocr.data.api.request

import com.google.gson.annotations.SerializedName

data class RecognizeBody(
    @SerializedName("scanDocumentId") val scanDocumentId: String,
    @SerializedName("photoBase64") val photoBase64: String,
    @SerializedName("documentType") val documentType: String
)
