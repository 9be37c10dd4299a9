/*
 * Front-side OCR step for the Malaysian driver license, differing from the back flow only in its
 * request type values.
 */
package com.solsato.lib.ocr.step_flow

import com.solsato.lib.model.domain.ModelFactory
import com.solsato.lib.ocr.flow.ImageAnalyzer
import com.solsato.lib.ocr.repository.IOCRRepository
import com.solsato.lib.ocr.template.Card
import com.solsato.lib.ocr.template.ScanType

class MYSDriverLicenseFrontFlow(
  repository: IOCRRepository,
  modelFactory: ModelFactory,
  analyzer: ImageAnalyzer
) : BaseOCRStepFlow(repository, modelFactory, analyzer) {
  /**
   * cardType and cardClass repeat the same request type.
   */
  override val cardType = Card.OCRRequestType.MYS_DriverLicense_Front
  override val scanType = ScanType.MYS_DriverLicense
  override val cardClass = Card.OCRRequestType.MYS_DriverLicense_Front
}
