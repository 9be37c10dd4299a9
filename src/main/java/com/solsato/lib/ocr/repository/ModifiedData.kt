/*
 * One confirmed field holds its name, the value first recognized, the submitted value, and
 * isModified, which OfflineOCRRepository sets when the two differ.
 */
package com.solsato.lib.ocr.repository

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class ModifiedData(
    @SerializedName("isModified") val isModified: Boolean = false,
    @SerializedName("fieldName") val fieldName: String = "",
    @SerializedName("originalValue") val originalValue: String = "",
    @SerializedName("value") val value: String = ""
) : Parcelable
