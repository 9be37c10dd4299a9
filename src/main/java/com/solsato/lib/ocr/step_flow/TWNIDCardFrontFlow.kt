/*
 * Tunes the card OCR engine for the front of a Taiwan ID card once the shared step flow has
 * started. The card type and class both name the front request, with the Taiwan ID scan type.
 */
package com.solsato.lib.ocr.step_flow

import com.solsato.enginelib.engine.CardOCRParams
import com.solsato.lib.model.domain.ModelFactory
import com.solsato.lib.ocr.flow.ImageAnalyzer
import com.solsato.lib.ocr.repository.IOCRRepository
import com.solsato.lib.ocr.template.Card.OCRRequestType
import com.solsato.lib.ocr.template.ScanType

internal class TWNIDCardFrontFlow(
    repository: IOCRRepository,
    modelFactory: ModelFactory,
    analyzer: ImageAnalyzer,
) : BaseOCRStepFlow(repository, modelFactory, analyzer) {

    override val cardType: OCRRequestType = OCRRequestType.TWN_IDCard_Front

    override val scanType: ScanType = ScanType.TWN_IDCard

    override val cardClass: OCRRequestType = OCRRequestType.TWN_IDCard_Front

    override suspend fun start() {
        super.start()

        // When there is no engine service, this tuning is skipped and only the base start takes
        // effect.
        engineService?.let { s ->
            CardOCRParams().let { params ->
                s.getParam(params)

                // Only three thresholds are changed, and the values read above are written back
                // for every other field.
                with(params) {
                    idCardColorTh = 15.0f
                    imageReflectiveMaskTh = 1.5f
                    imageReflectiveTriggerTh = 1.05f
                }

                s.setParam(params)
            }
        }
    }
}
