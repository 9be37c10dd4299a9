/*
 * Supplies the base step flow with constant card settings for the SGP_IDCard_Front request, and
 * passes all three constructor dependencies to BaseOCRStepFlow unchanged.
 */
package com.solsato.lib.ocr.step_flow

import com.solsato.lib.model.domain.ModelFactory
import com.solsato.lib.ocr.flow.ImageAnalyzer
import com.solsato.lib.ocr.repository.IOCRRepository
import com.solsato.lib.ocr.template.Card
import com.solsato.lib.ocr.template.ScanType

class SGPIDCardFrontFlow(
    repository: IOCRRepository,
    modelFactory: ModelFactory,
    analyzer: ImageAnalyzer
) : BaseOCRStepFlow(repository, modelFactory, analyzer) {
    override val cardType: Card.OCRRequestType
        get() = Card.OCRRequestType.SGP_IDCard_Front
    override val scanType: ScanType
        get() = ScanType.SGP_IDCard
    /**
     * Returns the same value as cardType, so keep both in step if the request type changes.
     */
    override val cardClass: Card.OCRRequestType
        get() = Card.OCRRequestType.SGP_IDCard_Front
}
