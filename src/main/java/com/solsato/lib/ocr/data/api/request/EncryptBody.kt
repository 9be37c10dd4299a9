/*
 * Body of every encrypted POST: an id and an encoded payload.
 */
package com.solsato.lib.ocr.data.api.request

import com.google.gson.annotations.SerializedName

data class EncryptBody(
    @SerializedName("id") val id: String,
    @SerializedName("data") val data: String
)
