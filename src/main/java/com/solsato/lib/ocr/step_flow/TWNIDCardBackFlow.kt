/*
 * Sets up the base step flow for TWN_IDCard_Back and overrides three engine thresholds after the
 * base start. Unlike the other tuned flows, it reads params into a bare CardOCRParams and makes no
 * getDebugInfo call. If engineService is null, the tuning is skipped.
 */
package com.solsato.lib.ocr.step_flow

import com.solsato.enginelib.engine.CardOCRParams
import com.solsato.lib.model.domain.ModelFactory
import com.solsato.lib.ocr.flow.ImageAnalyzer
import com.solsato.lib.ocr.repository.IOCRRepository
import com.solsato.lib.ocr.template.Card
import com.solsato.lib.ocr.template.ScanType

class TWNIDCardBackFlow(
    repository: IOCRRepository,
    modelFactory: ModelFactory,
    analyzer: ImageAnalyzer
) : BaseOCRStepFlow(repository, modelFactory, analyzer) {
    override val cardType: Card.OCRRequestType
        get() = Card.OCRRequestType.TWN_IDCard_Back
    override val scanType: ScanType
        get() = ScanType.TWN_IDCard
    override val cardClass: Card.OCRRequestType
        get() = Card.OCRRequestType.TWN_IDCard_Back

    override suspend fun start() {
        super.start()
        engineService?.apply {
            val cardOCRParams = CardOCRParams()
            // Every field except the three set below is written back with the value that getParam
            // left here.
            getParam(cardOCRParams)
            cardOCRParams.apply {
                idCardColorTh = 4.5f
                imageReflectiveMaskTh = 1.5f
                imageReflectiveTriggerTh = 1.05f
            }.run(this::setParam)
        }
    }
}
