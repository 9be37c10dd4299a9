/*
 * Two states recording whether a frame counts as detected or undetected.
 */
package com.solsato.lib.ocr.step_flow

enum class FrameState {
    UNDETECTED,
    DETECTED
}
