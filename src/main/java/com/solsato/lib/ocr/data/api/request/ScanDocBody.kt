/*
 * Body of ocr/scan-document: opens a typed document under scanId.
 */
package com.solsato.lib.ocr.data.api.request

import com.google.gson.annotations.SerializedName

data class ScanDocBody(
    @SerializedName("scanId") val scanId: String,
    @SerializedName("type") val type: String
)
