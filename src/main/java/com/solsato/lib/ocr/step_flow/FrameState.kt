package com.solsato.lib.ocr.step_flow

/**
 * Only two states exist; there is no partial-detection value.
 */
internal enum class FrameState {
    UNDETECTED,
    DETECTED
}
