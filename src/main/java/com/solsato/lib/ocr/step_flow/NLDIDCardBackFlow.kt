/*
 * Back-side OCR step for the Dutch ID card, with all processing left to BaseOCRStepFlow.
 */
package com.solsato.lib.ocr.step_flow

import com.solsato.lib.model.domain.ModelFactory
import com.solsato.lib.ocr.flow.ImageAnalyzer
import com.solsato.lib.ocr.repository.IOCRRepository
import com.solsato.lib.ocr.template.Card
import com.solsato.lib.ocr.template.ScanType

class NLDIDCardBackFlow(
  repository: IOCRRepository,
  modelFactory: ModelFactory,
  analyzer: ImageAnalyzer
) : BaseOCRStepFlow(repository, modelFactory, analyzer) {
  override val cardType = Card.OCRRequestType.NLD_IDCard_Back
  /**
   * NLD_IDCard groups this flow with the front flow.
   */
  override val scanType = ScanType.NLD_IDCard
  override val cardClass = Card.OCRRequestType.NLD_IDCard_Back
}
