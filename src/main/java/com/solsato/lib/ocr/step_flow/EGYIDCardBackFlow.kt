/*
 * Points the inherited OCR step flow at the EGY_IDCard_Back request. It overrides nothing beyond
 * three properties, so capture and processing behave as in BaseOCRStepFlow.
 */
package com.solsato.lib.ocr.step_flow

import com.solsato.lib.model.domain.ModelFactory
import com.solsato.lib.ocr.flow.ImageAnalyzer
import com.solsato.lib.ocr.repository.IOCRRepository
import com.solsato.lib.ocr.template.Card
import com.solsato.lib.ocr.template.ScanType

internal class EGYIDCardBackFlow(
    repository: IOCRRepository,
    modelFactory: ModelFactory,
    analyzer: ImageAnalyzer
) : BaseOCRStepFlow(repository, modelFactory, analyzer) {

    override val cardType: Card.OCRRequestType
        get() = Card.OCRRequestType.EGY_IDCard_Back

    /**
     * Shared with EGYIDCardFrontFlow, so both sides map to one scan type.
     */
    override val scanType: ScanType
        get() = ScanType.EGY_IDCard
    override val cardClass: Card.OCRRequestType
        get() = cardType

}
