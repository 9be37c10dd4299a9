/*
 * JSON body of ocr/confirm: the scan id and the confirmed details.
 */
package com.solsato.lib.ocr.data.api.request

import com.google.gson.annotations.SerializedName

data class ConfirmScanBody(
    @SerializedName("scanId") val scanId: String,
    @SerializedName("details") val details: Map<String, String>
)
