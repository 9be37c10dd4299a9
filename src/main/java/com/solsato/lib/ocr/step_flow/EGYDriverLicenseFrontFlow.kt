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

internal class EGYDriverLicenseFrontFlow(
    repository: IOCRRepository,
    modelFactory: ModelFactory,
    analyzer: ImageAnalyzer
) : BaseOCRStepFlow(repository, modelFactory, analyzer) {
    /**
     * Only this side differs from EGYDriverLicenseBackFlow; both report the EGY_DriverLicense scan
     * type.
     */
    override val cardType: Card.OCRRequestType
        get() = Card.OCRRequestType.EGY_DriverLicense_Front

    override val scanType: ScanType
        get() = ScanType.EGY_DriverLicense

    override val cardClass: Card.OCRRequestType
        get() = cardType
}
