/*
 * Per-field results of confirming a scan, read from the JSON key confirmedFields, and parcelable.
 */
package com.solsato.lib.ocr.repository

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class ConfirmScanResponse(
    @SerializedName("confirmedFields") val modifiedData: List<ModifiedData> = listOf()
) : Parcelable
