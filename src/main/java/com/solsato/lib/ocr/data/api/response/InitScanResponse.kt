/*
 * Answer of ocr/scan: the scan id and the remote parameters that StepFlow.init receives.
 */
package com.solsato.lib.ocr.data.api.response

import com.google.gson.annotations.SerializedName

data class InitScanResponse(
    @SerializedName("scanId") val scanId: String,
    @SerializedName("parameter") val parameter: InitScanParameter
)
