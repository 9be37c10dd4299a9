/*
 * Sets up the base step flow for TWN_DriverLicense_Back and retunes six engine thresholds once the
 * base start has run. Params go from getParam into a debug-info holder, then through getDebugInfo
 * with outputParams set, then through the overrides below into setParam. If engineService is null,
 * none of this happens.
 */
package com.solsato.lib.ocr.step_flow

import com.solsato.enginelib.engine.CardOCRDebugInfo
import com.solsato.enginelib.engine.CardOCRDebugInfoSetting
import com.solsato.lib.model.domain.ModelFactory
import com.solsato.lib.ocr.flow.ImageAnalyzer
import com.solsato.lib.ocr.repository.IOCRRepository
import com.solsato.lib.ocr.template.Card
import com.solsato.lib.ocr.template.ScanType

class TWNDriverLicenseBackFlow(
    repository: IOCRRepository,
    modelFactory: ModelFactory,
    analyzer: ImageAnalyzer
) : BaseOCRStepFlow(repository, modelFactory, analyzer) {
    override val cardType: Card.OCRRequestType
        get() = Card.OCRRequestType.TWN_DriverLicense_Back
    override val scanType: ScanType
        get() = ScanType.TWN_DriverLicense
    override val cardClass: Card.OCRRequestType
        get() = Card.OCRRequestType.TWN_DriverLicense_Back

    override suspend fun start() {
        super.start()
        engineService?.apply {
            val cardOCRDebugInfoSetting = CardOCRDebugInfoSetting()
            val cardOCRDebugInfo = CardOCRDebugInfo()
            // Both getParam and getDebugInfo get the holder before the overrides, so the values
            // set below win over anything either call wrote into params.
            getParam(cardOCRDebugInfo.params)
            cardOCRDebugInfoSetting.outputParams = true
            getDebugInfo(cardOCRDebugInfoSetting, cardOCRDebugInfo)
            cardOCRDebugInfo.params.apply {
                idCardColorTh = 8f
                imageBlurTh = 600f
                imageReflectiveMaskTh = 0.45f
                // This is far below the 0.45 mask threshold, while the health card flow uses 0.35
                // against the same 0.45.
                imageReflectiveTriggerTh = 0.045f
                cardMatchTh = 0.75f
                cardClassificationTh = 0.62655f
            }.run(this::setParam)
        }
    }
}
