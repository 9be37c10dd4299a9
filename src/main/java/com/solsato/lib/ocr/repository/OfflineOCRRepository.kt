package com.solsato.lib.ocr.repository

import android.content.Context
import androidx.core.content.ContextCompat

private fun Int.toHexColor(context: Context): String {
    val color = ContextCompat.getColor(context, this)
    // Drops alpha so the result is always six hex digits, e.g. 0xFF112233 gives #112233.
    val rgb = color and 0xFFFFFF // Mask only RGB
    return String.format("#%06X", rgb)
}
