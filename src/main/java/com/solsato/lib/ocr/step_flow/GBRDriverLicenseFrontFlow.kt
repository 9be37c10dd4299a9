/*
 * Configures the inherited OCR step flow for the front side by overriding only the request type,
 * scan type and class. Everything else is inherited from BaseOCRStepFlow.
 */
package com.solsato.lib.ocr.step_flow

import com.solsato.lib.model.domain.ModelFactory
import com.solsato.lib.ocr.flow.ImageAnalyzer
import com.solsato.lib.ocr.repository.IOCRRepository
import com.solsato.lib.ocr.template.Card
import com.solsato.lib.ocr.template.ScanType

internal class GBRDriverLicenseFrontFlow(
    repository: IOCRRepository,
    modelFactory: ModelFactory,
    analyzer: ImageAnalyzer
) : BaseOCRStepFlow(repository, modelFactory, analyzer) {
    override val cardType: Card.OCRRequestType
        get() = Card.OCRRequestType.GBR_DriverLicense_Front

    /**
     * Matches GBRDriverLicenseBackFlow, so both sides report one GBR_DriverLicense scan type.
     */
    override val scanType: ScanType
        get() = ScanType.GBR_DriverLicense

    override val cardClass: Card.OCRRequestType
        get() = cardType
}
