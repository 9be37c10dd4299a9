package com.solsato.lib.ocr.data.api.response

import com.google.gson.annotations.SerializedName

/**
 * The remote settings of a scan; the anti-fraud and thickness flows read fraud in start().
 */
data class InitScanParameter(
    @SerializedName("fraud") val fraud: Fraud? = Fraud()
) {
    data class Fraud(
        @SerializedName("maxFps") val maxFps: Int = 2,
        @SerializedName("totalTimeout") val totalTimeout: Int = 40
    )
}
