/*
 * JSON body of the finish call; StepFlow.finish fills it, and fraud and image may be null.
 */
package com.solsato.lib.ocr.data.api.request

import com.google.gson.annotations.SerializedName

data class FinishScanDocBody(
    @SerializedName("scanDocumentId") val scanDocumentId: String,
    @SerializedName("details") val details: Map<String, String>,
    @SerializedName("fraud") val fraud: Boolean?,
    @SerializedName("image") val image: String?
)
