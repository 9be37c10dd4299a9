/*
 * Configures the inherited OCR step flow for one card side by supplying only the request type,
 * scan type and class. All scanning behaviour comes from BaseOCRStepFlow.
 */
package com.solsato.lib.ocr.step_flow

import com.solsato.lib.model.domain.ModelFactory
import com.solsato.lib.ocr.flow.ImageAnalyzer
import com.solsato.lib.ocr.repository.IOCRRepository
import com.solsato.lib.ocr.template.Card
import com.solsato.lib.ocr.template.ScanType

internal class EGYDriverLicenseBackFlow(
    repository: IOCRRepository,
    modelFactory: ModelFactory,
    analyzer: ImageAnalyzer
) : BaseOCRStepFlow(
    repository,
    modelFactory, analyzer
) {
    override val cardType: Card.OCRRequestType
        get() = Card.OCRRequestType.EGY_DriverLicense_Back

    override val scanType: ScanType
        get() = ScanType.EGY_DriverLicense

    /**
     * Mirrors cardType, so changing the request type changes both values.
     */
    override val cardClass: Card.OCRRequestType
        get() = cardType
}
