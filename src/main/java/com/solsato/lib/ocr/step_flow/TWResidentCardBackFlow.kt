/*
 * Tunes the engine for the back of a Taiwan resident card after the shared start. It reads the
 * current parameters, requests debug info with parameter output turned on, overwrites six
 * thresholds on those parameters and writes them back. The card type and class both name the back
 * request.
 */
package com.solsato.lib.ocr.step_flow

import com.solsato.enginelib.engine.CardOCRDebugInfo
import com.solsato.enginelib.engine.CardOCRDebugInfoSetting
import com.solsato.lib.model.domain.ModelFactory
import com.solsato.lib.ocr.flow.ImageAnalyzer
import com.solsato.lib.ocr.repository.IOCRRepository
import com.solsato.lib.ocr.template.Card.OCRRequestType
import com.solsato.lib.ocr.template.ScanType

internal class TWResidentCardBackFlow(
    repository: IOCRRepository,
    modelFactory: ModelFactory,
    analyzer: ImageAnalyzer,
) : BaseOCRStepFlow(repository, modelFactory, analyzer) {

    override val cardType: OCRRequestType = OCRRequestType.TWN_ResidentCard_Back

    override val scanType: ScanType = ScanType.TWN_ResidentCard

    override val cardClass: OCRRequestType = OCRRequestType.TWN_ResidentCard_Back

    override suspend fun start() {
        super.start()

        engineService?.let { s ->
            CardOCRDebugInfoSetting().let { setting ->
                CardOCRDebugInfo().let { debugInfo ->
                    s.getParam(debugInfo.params)
                    // This is set before getDebugInfo, so that call receives the setting with
                    // parameter output enabled.
                    setting.outputParams = true

                    s.getDebugInfo(setting, debugInfo)

                    //set params
                    with(debugInfo.params) {
                        // These six values match TWResidentCardFrontFlow, so both sides of the
                        // card are scanned with the same thresholds.
                        idCardColorTh = 0.0f
                        imageBlurTh = 600.0f
                        imageReflectiveMaskTh = 0.45f
                        imageReflectiveTriggerTh = 0.045f
                        cardMatchTh = 0.75f
                        cardClassificationTh = 0.62655f
                    }

                    s.setParam(debugInfo.params)
                }
            }
        }
    }
}
