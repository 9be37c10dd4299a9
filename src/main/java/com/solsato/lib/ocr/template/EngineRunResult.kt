package com.solsato.lib.ocr.template

import android.graphics.Bitmap
import com.solsato.lib.ocr.flow.EngineServiceResult

/**
 * One processed frame: the engine's answer, the frame, and the card crop where the engine gave one.
 */
data class EngineRunResult(
    val engineResult: EngineServiceResult,
    val bitmap: Bitmap,
    val cropImage: Bitmap? = null
)
