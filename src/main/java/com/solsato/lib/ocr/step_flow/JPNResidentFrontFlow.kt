/*
 * Front-side OCR step for the Japanese resident card; it forwards its dependencies to
 * BaseOCRStepFlow and, unlike the back flow, does not override start.
 */
package com.solsato.lib.ocr.step_flow

import com.solsato.lib.model.domain.ModelFactory
import com.solsato.lib.ocr.flow.ImageAnalyzer
import com.solsato.lib.ocr.repository.IOCRRepository
import com.solsato.lib.ocr.template.Card
import com.solsato.lib.ocr.template.ScanType

class JPNResidentFrontFlow(
  repository: IOCRRepository,
  modelFactory: ModelFactory,
  analyzer: ImageAnalyzer
) : BaseOCRStepFlow(repository, modelFactory, analyzer) {
  /**
   * cardType and cardClass share one request type.
   */
  override val cardType = Card.OCRRequestType.JPN_ResidentCard_Front
  override val scanType = ScanType.JPN_ResidentCard
  override val cardClass = Card.OCRRequestType.JPN_ResidentCard_Front
}
