/*
 * Front-side OCR step for the Dutch driver license, forwarding the repository, model factory and
 * analyzer to BaseOCRStepFlow.
 */
package com.solsato.lib.ocr.step_flow

import com.solsato.lib.model.domain.ModelFactory
import com.solsato.lib.ocr.flow.ImageAnalyzer
import com.solsato.lib.ocr.repository.IOCRRepository
import com.solsato.lib.ocr.template.Card
import com.solsato.lib.ocr.template.ScanType

class NLDDriverLicenseFrontFlow(
  repository: IOCRRepository,
  modelFactory: ModelFactory,
  analyzer: ImageAnalyzer
) : BaseOCRStepFlow(repository, modelFactory, analyzer) {
  /**
   * cardType and cardClass carry the identical front request type.
   */
  override val cardType = Card.OCRRequestType.NLD_DriverLicense_Front
  override val scanType = ScanType.NLD_DriverLicense
  override val cardClass = Card.OCRRequestType.NLD_DriverLicense_Front
}
