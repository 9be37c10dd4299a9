/*
 * Adapts the OCR step flow to the front of an HKG ID card by supplying constant request and scan
 * types to BaseOCRStepFlow, and overrides start so the base startup runs before a card-specific
 * blur threshold is set.
 */
package com.solsato.lib.ocr.step_flow

import com.solsato.lib.model.domain.ModelFactory
import com.solsato.lib.ocr.flow.ImageAnalyzer
import com.solsato.lib.ocr.repository.IOCRRepository
import com.solsato.lib.ocr.template.Card.OCRRequestType
import com.solsato.lib.ocr.template.ScanType

class HKGIDCardFrontFlow(
    repository: IOCRRepository, modelFactory: ModelFactory, analyzer: ImageAnalyzer,
) :
    BaseOCRStepFlow(repository, modelFactory, analyzer) {
    override val cardType: OCRRequestType
        get() = OCRRequestType.HKG_IDCard_Front
    override val scanType: ScanType
        get() = ScanType.HKG_IDCard
    /**
     * Returns cardType, so the class and request type never diverge.
     */
    override val cardClass: OCRRequestType
        get() = cardType

    /**
     * Runs super.start first, so the base blur threshold of 750 is replaced by 1600 here.
     */
    override suspend fun start() {
        super.start()
        setBlurTh(1600f)
    }
}
