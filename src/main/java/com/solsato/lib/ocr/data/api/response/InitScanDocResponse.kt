/*
 * Answer of ocr/scan-document: the id that uploads, recognize and finish use.
 */
package com.solsato.lib.ocr.data.api.response

import com.google.gson.annotations.SerializedName

data class InitScanDocResponse(
    @SerializedName("scanDocumentId") val scanDocumentId: String
)
