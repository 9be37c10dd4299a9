/*
 * Adapts the generic OCR step flow to the front of a JPN driver license by giving BaseOCRStepFlow
 * fixed enum values while forwarding the constructor arguments.
 */
package com.solsato.lib.ocr.step_flow

import com.solsato.lib.model.domain.ModelFactory
import com.solsato.lib.ocr.flow.ImageAnalyzer
import com.solsato.lib.ocr.repository.IOCRRepository
import com.solsato.lib.ocr.template.Card.OCRRequestType
import com.solsato.lib.ocr.template.ScanType

class JPNDriverLicenseFrontFlow(
    repository: IOCRRepository, modelFactory: ModelFactory, analyzer: ImageAnalyzer,
) :
    BaseOCRStepFlow(repository, modelFactory, analyzer) {
    override val cardType: OCRRequestType
        get() = OCRRequestType.JPN_DriverLicense_Front
    override val scanType: ScanType
        get() = ScanType.JPN_DriverLicense
    /**
     * Echoes cardType, so the class and request type never diverge.
     */
    override val cardClass: OCRRequestType
        get() = cardType
}
