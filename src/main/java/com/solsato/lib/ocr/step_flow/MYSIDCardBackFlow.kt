/*
 * Back-side OCR step for the Malaysian ID card, relying entirely on BaseOCRStepFlow behaviour plus
 * these three overridden identifiers.
 */
package com.solsato.lib.ocr.step_flow

import com.solsato.lib.model.domain.ModelFactory
import com.solsato.lib.ocr.flow.ImageAnalyzer
import com.solsato.lib.ocr.repository.IOCRRepository
import com.solsato.lib.ocr.template.Card
import com.solsato.lib.ocr.template.ScanType

class MYSIDCardBackFlow(
  repository: IOCRRepository,
  modelFactory: ModelFactory,
  analyzer: ImageAnalyzer
) : BaseOCRStepFlow(repository, modelFactory, analyzer) {
  override val cardType = Card.OCRRequestType.MYS_IDCard_Back
  /**
   * MYS_IDCard is shared with the front flow.
   */
  override val scanType = ScanType.MYS_IDCard
  override val cardClass = Card.OCRRequestType.MYS_IDCard_Back
}
