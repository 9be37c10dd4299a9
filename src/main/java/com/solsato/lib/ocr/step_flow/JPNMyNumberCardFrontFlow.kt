/*
 * Front-side OCR step for the Japanese My Number card; it forwards its dependencies unchanged to
 * BaseOCRStepFlow and only overrides three identifiers.
 */
package com.solsato.lib.ocr.step_flow

import com.solsato.lib.model.domain.ModelFactory
import com.solsato.lib.ocr.flow.ImageAnalyzer
import com.solsato.lib.ocr.repository.IOCRRepository
import com.solsato.lib.ocr.template.Card
import com.solsato.lib.ocr.template.ScanType

class JPNMyNumberCardFrontFlow(
  repository: IOCRRepository,
  modelFactory: ModelFactory,
  analyzer: ImageAnalyzer
) : BaseOCRStepFlow(repository, modelFactory, analyzer) {
  /**
   * cardType and cardClass are set to the same request type here.
   */
  override val cardType = Card.OCRRequestType.JPN_IDCard_Front
  override val scanType = ScanType.JPN_IDCard
  override val cardClass = Card.OCRRequestType.JPN_IDCard_Front
}
