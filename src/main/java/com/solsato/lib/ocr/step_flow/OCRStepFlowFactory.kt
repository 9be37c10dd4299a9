/*
 * Abstracts building a StepFlow for a given OCR step and scan id.
 */
package com.solsato.lib.ocr.step_flow

import com.solsato.lib.ocr.flow.OCRStep

interface OCRStepFlowFactory {
  fun createStepFlow(step: OCRStep, scanId: String): StepFlow
}
