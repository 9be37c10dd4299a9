/*
 * Adapts the generic OCR step flow to the back of an IND driver license, handing BaseOCRStepFlow
 * fixed request and scan types and forwarding the constructor arguments.
 */
package com.solsato.lib.ocr.step_flow

import com.solsato.lib.model.domain.ModelFactory
import com.solsato.lib.ocr.flow.ImageAnalyzer
import com.solsato.lib.ocr.repository.IOCRRepository
import com.solsato.lib.ocr.template.Card.OCRRequestType
import com.solsato.lib.ocr.template.ScanType

class INDDriverLicenseBackFlow(
    repository: IOCRRepository, modelFactory: ModelFactory, analyzer: ImageAnalyzer,
) :
    BaseOCRStepFlow(repository, modelFactory, analyzer) {
    override val cardType: OCRRequestType
        get() = OCRRequestType.IND_DriverLicense_Back
    /**
     * Same ScanType as INDDriverLicenseFrontFlow, so the two flows differ only in cardType.
     */
    override val scanType: ScanType
        get() = ScanType.IND_DriverLicense
    override val cardClass: OCRRequestType
        get() = cardType
}
