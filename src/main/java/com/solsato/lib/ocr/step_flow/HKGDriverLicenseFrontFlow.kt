/*
 * Adapts the generic OCR step flow to the front of an HKG driver license by supplying fixed enum
 * values to BaseOCRStepFlow, which receives all three constructor arguments unchanged.
 */
package com.solsato.lib.ocr.step_flow

import com.solsato.lib.model.domain.ModelFactory
import com.solsato.lib.ocr.flow.ImageAnalyzer
import com.solsato.lib.ocr.repository.IOCRRepository
import com.solsato.lib.ocr.template.Card.OCRRequestType
import com.solsato.lib.ocr.template.ScanType

class HKGDriverLicenseFrontFlow(
    repository: IOCRRepository, modelFactory: ModelFactory, analyzer: ImageAnalyzer,
) :
    BaseOCRStepFlow(repository, modelFactory, analyzer) {
    override val cardType: OCRRequestType
        get() = OCRRequestType.HKG_DriverLicense_Front
    override val scanType: ScanType
        get() = ScanType.HKG_DriverLicense
    /**
     * Mirrors cardType, so both always report the same request type.
     */
    override val cardClass: OCRRequestType
        get() = cardType
}
