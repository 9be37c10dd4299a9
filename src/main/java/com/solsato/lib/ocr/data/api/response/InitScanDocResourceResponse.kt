/*
 * Answer of ocr/scan-document-resource: the new resource's own document id.
 */
package com.solsato.lib.ocr.data.api.response

import com.google.gson.annotations.SerializedName

data class InitScanDocResourceResponse(
    @SerializedName("scanDocumentId") val scanDocumentId: String
)
