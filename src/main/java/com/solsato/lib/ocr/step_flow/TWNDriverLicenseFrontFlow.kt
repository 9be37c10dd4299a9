/*
 * Sets up the base step flow for TWN_DriverLicense_Front and retunes six engine thresholds after
 * the base start. Params are read with getParam, passed through getDebugInfo with outputParams
 * set, overwritten, and then sent back through setParam. If engineService is null, nothing is
 * tuned.
 */
package com.solsato.lib.ocr.step_flow

import com.solsato.enginelib.engine.CardOCRDebugInfo
import com.solsato.enginelib.engine.CardOCRDebugInfoSetting
import com.solsato.lib.model.domain.ModelFactory
import com.solsato.lib.ocr.flow.ImageAnalyzer
import com.solsato.lib.ocr.repository.IOCRRepository
import com.solsato.lib.ocr.template.Card
import com.solsato.lib.ocr.template.ScanType

class TWNDriverLicenseFrontFlow(
    repository: IOCRRepository,
    modelFactory: ModelFactory,
    analyzer: ImageAnalyzer
) : BaseOCRStepFlow(repository, modelFactory, analyzer) {
    override val cardType: Card.OCRRequestType
        get() = Card.OCRRequestType.TWN_DriverLicense_Front
    override val scanType: ScanType
        get() = ScanType.TWN_DriverLicense
    override val cardClass: Card.OCRRequestType
        get() = Card.OCRRequestType.TWN_DriverLicense_Front

    override suspend fun start() {
        super.start()
        // Inside apply, this is the engine service, so this::setParam calls setParam on it.
        engineService?.apply {
            val cardOCRDebugInfoSetting = CardOCRDebugInfoSetting()
            val cardOCRDebugInfo = CardOCRDebugInfo()
            getParam(cardOCRDebugInfo.params)
            cardOCRDebugInfoSetting.outputParams = true
            getDebugInfo(cardOCRDebugInfoSetting, cardOCRDebugInfo)
            cardOCRDebugInfo.params.apply {
                // idCardColorTh 15 and cardMatchTh 0.3 differ from the back flow's 8 and 0.75. The
                // 0.45 mask and 0.62655 classification thresholds match all three tuned flows.
                idCardColorTh = 15f
                imageBlurTh = 750f
                imageReflectiveMaskTh = 0.45f
                imageReflectiveTriggerTh = 0.16f
                cardMatchTh = 0.3f
                cardClassificationTh = 0.62655f
            }.run(this::setParam)
        }
    }
}
