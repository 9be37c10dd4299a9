/*
 * Binds the shared step flow to the front of a US driver license. Unlike the Taiwan flows, it does
 * not override start, so it adds no engine tuning of its own.
 */
package com.solsato.lib.ocr.step_flow

import com.solsato.lib.model.domain.ModelFactory
import com.solsato.lib.ocr.flow.ImageAnalyzer
import com.solsato.lib.ocr.repository.IOCRRepository
import com.solsato.lib.ocr.template.Card.OCRRequestType
import com.solsato.lib.ocr.template.ScanType

internal class USADriverLicenseFrontFlow(
    repository: IOCRRepository,
    modelFactory: ModelFactory,
    analyzer: ImageAnalyzer,
) : BaseOCRStepFlow(repository, modelFactory, analyzer) {

    override val cardType: OCRRequestType = OCRRequestType.USA_DriverLicense_Front

    override val scanType: ScanType = ScanType.USA_DriverLicense

    override val cardClass: OCRRequestType = OCRRequestType.USA_DriverLicense_Front
}
