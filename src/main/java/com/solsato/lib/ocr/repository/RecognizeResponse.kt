/*
 * Result of recognizing one photo: the extracted details, whether a card was detected, the
 * detected and requested card types, and an error message. Its fields other than details are
 * mutable and nullable.
 */
package com.solsato.lib.ocr.repository

import com.google.gson.annotations.SerializedName

data class RecognizeResponse(
    @SerializedName("details") val details: Map<String, String>,
    @SerializedName("detectCardResult") var detectCardResult: Boolean? = false,
    @SerializedName("detectCardType") var detectCardType: String? = "",
    @SerializedName("requestCardType") var requestCardType: String? = "",
    @SerializedName("error") var error: String? = ""
)
