/*
 * Points the inherited OCR step flow at the EGY_IDCard_Front request. It overrides only three
 * properties, so capture and processing behave as in BaseOCRStepFlow.
 */
package com.solsato.lib.ocr.step_flow

import com.solsato.lib.model.domain.ModelFactory
import com.solsato.lib.ocr.flow.ImageAnalyzer
import com.solsato.lib.ocr.repository.IOCRRepository
import com.solsato.lib.ocr.template.Card
import com.solsato.lib.ocr.template.ScanType

internal class EGYIDCardFrontFlow(
    repository: IOCRRepository,
    modelFactory: ModelFactory,
    analyzer: ImageAnalyzer
) : BaseOCRStepFlow(repository, modelFactory, analyzer) {

    override val cardType: Card.OCRRequestType
        get() = Card.OCRRequestType.EGY_IDCard_Front

    override val scanType: ScanType
        get() = ScanType.EGY_IDCard
    /**
     * Mirrors cardType, so request type and class always match.
     */
    override val cardClass: Card.OCRRequestType
        get() = cardType

}
