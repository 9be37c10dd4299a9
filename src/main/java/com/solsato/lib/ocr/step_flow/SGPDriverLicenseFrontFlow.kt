/*
 * Configures the generic OCR step flow for the front of the SGP driver license, with request type
 * SGP_DriverLicense_Front and scan type SGP_DriverLicense.
 */
package com.solsato.lib.ocr.step_flow

import com.solsato.lib.model.domain.ModelFactory
import com.solsato.lib.ocr.flow.ImageAnalyzer
import com.solsato.lib.ocr.repository.IOCRRepository
import com.solsato.lib.ocr.template.Card
import com.solsato.lib.ocr.template.ScanType

class SGPDriverLicenseFrontFlow(
    repository: IOCRRepository,
    modelFactory: ModelFactory,
    analyzer: ImageAnalyzer,
) : BaseOCRStepFlow(repository, modelFactory, analyzer) {

    override val cardType: Card.OCRRequestType =
        Card.OCRRequestType.SGP_DriverLicense_Front
    override val scanType: ScanType = ScanType.SGP_DriverLicense
    /**
     * This mirrors cardType, so both properties report SGP_DriverLicense_Front.
     */
    override val cardClass: Card.OCRRequestType = cardType
}
