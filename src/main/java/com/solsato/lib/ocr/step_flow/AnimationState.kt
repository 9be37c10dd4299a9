/*
 * Lists four turn directions and a stop state for an animation.
 */
package com.solsato.lib.ocr.step_flow

enum class AnimationState {
    TURN_LEFT,
    TURN_RIGHT,
    TURN_UP,
    TURN_DOWN,
    STOP
}
