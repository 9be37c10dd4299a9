/*
 * Tunes the engine for the front of a Taiwan resident card after the shared start, by reading the
 * engine parameters, changing them and writing them back. The card type and class name the front
 * request, and the scan type is the same one the back flow uses.
 */
package com.solsato.lib.ocr.step_flow

import com.solsato.enginelib.engine.CardOCRParams
import com.solsato.lib.model.domain.ModelFactory
import com.solsato.lib.ocr.flow.ImageAnalyzer
import com.solsato.lib.ocr.repository.IOCRRepository
import com.solsato.lib.ocr.template.Card.OCRRequestType
import com.solsato.lib.ocr.template.ScanType

internal class TWResidentCardFrontFlow(
    repository: IOCRRepository,
    modelFactory: ModelFactory,
    analyzer: ImageAnalyzer,
) : BaseOCRStepFlow(repository, modelFactory, analyzer) {

    override val cardType: OCRRequestType = OCRRequestType.TWN_ResidentCard_Front

    override val scanType: ScanType = ScanType.TWN_ResidentCard

    override val cardClass: OCRRequestType = OCRRequestType.TWN_ResidentCard_Front

    override suspend fun start() {
        super.start()

        engineService?.let { s ->
            CardOCRParams().let { params ->
                s.getParam(params)

                //set params
                with(params) {
                    idCardColorTh = 0.0f
                    imageBlurTh = 600.0f
                    imageReflectiveMaskTh = 0.45f
                    imageReflectiveTriggerTh = 0.045f
                    cardMatchTh = 0.75f
                    cardClassificationTh = 0.62655f
                }

                s.setParam(params)
            }
        }
    }
}
