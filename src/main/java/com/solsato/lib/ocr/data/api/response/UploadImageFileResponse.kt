package com.solsato.lib.ocr.data.api.response

import com.google.gson.annotations.SerializedName

/**
 * The stored image's id, with the type tag and info it was stored under.
 */
data class UploadImageFileResponse(
    @SerializedName("imageId") val imageId: String,
    @SerializedName("imageType") val imageType: String,
    @SerializedName("info") val info: Map<String, Any>?
)
