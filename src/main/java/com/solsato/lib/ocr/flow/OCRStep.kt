/*
 * Names one step by its type; createStepFlow takes it.
 */
package com.solsato.lib.ocr.flow

data class OCRStep(val type: OCRStepType)
