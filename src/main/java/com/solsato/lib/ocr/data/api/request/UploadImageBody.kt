/*
 * JSON body of ocr/image: the Base64 image, an UploadImageType tag as imageType, and an optional
 * free-form info map.
 */
package com.solsato.lib.ocr.data.api.request

import com.google.gson.annotations.SerializedName

data class UploadImageBody(
    @SerializedName("scanDocumentId") val scanDocumentId: String,
    @SerializedName("uploadImageBase64") val uploadImageBase64: String,
    @SerializedName("imageType") val imageType: String,
    @SerializedName("info") val info: Map<String, Any>?
)
