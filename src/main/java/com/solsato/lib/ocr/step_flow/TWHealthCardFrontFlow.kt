/*
 * Sets up the base step flow for TWN_HealthCard_Front and retunes engine thresholds after the base
 * start. The engine's params are read into a debug-info holder and then go through getDebugInfo
 * with outputParams set. Six thresholds are then overwritten, and the whole params object is
 * written back through setParam.
 */
package com.solsato.lib.ocr.step_flow

import com.solsato.enginelib.engine.CardOCRDebugInfo
import com.solsato.enginelib.engine.CardOCRDebugInfoSetting
import com.solsato.lib.model.domain.ModelFactory
import com.solsato.lib.ocr.flow.ImageAnalyzer
import com.solsato.lib.ocr.repository.IOCRRepository
import com.solsato.lib.ocr.template.Card
import com.solsato.lib.ocr.template.ScanType

class TWHealthCardFrontFlow(
    repository: IOCRRepository,
    modelFactory: ModelFactory,
    analyzer: ImageAnalyzer
) : BaseOCRStepFlow(repository, modelFactory, analyzer) {
    override val cardType: Card.OCRRequestType
        get() = Card.OCRRequestType.TWN_HealthCard_Front
    override val scanType: ScanType
        get() = ScanType.TWN_HealthCard
    override val cardClass: Card.OCRRequestType
        get() = Card.OCRRequestType.TWN_HealthCard_Front

    override suspend fun start() {
        super.start()
        // When engineService is null, all tuning is skipped silently. Inside apply, this is the
        // engine service, so this::setParam calls setParam on it.
        engineService?.apply {
            val cardOCRDebugInfoSetting = CardOCRDebugInfoSetting()
            val cardOCRDebugInfo = CardOCRDebugInfo()
            // Any field that is not overwritten below keeps the value that getParam and
            // getDebugInfo left in this object.
            getParam(cardOCRDebugInfo.params)
            cardOCRDebugInfoSetting.outputParams = true
            getDebugInfo(cardOCRDebugInfoSetting, cardOCRDebugInfo)
            cardOCRDebugInfo.params.apply {
                idCardColorTh = 10f
                imageBlurTh = 750f
                imageReflectiveMaskTh = 0.45f
                imageReflectiveTriggerTh = 0.35f
                cardMatchTh = 0.3f
                cardClassificationTh = 0.62655f
            }.run(this::setParam)
        }
    }
}
