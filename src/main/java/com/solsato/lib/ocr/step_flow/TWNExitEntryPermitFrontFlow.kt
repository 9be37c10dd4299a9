/*
 * Supplies constant card settings for the TWN_ExitEntryPermit_Front request to the base step flow,
 * and keeps the inherited capture mode and engine thresholds.
 */
package com.solsato.lib.ocr.step_flow

import com.solsato.lib.model.domain.ModelFactory
import com.solsato.lib.ocr.flow.ImageAnalyzer
import com.solsato.lib.ocr.repository.IOCRRepository
import com.solsato.lib.ocr.template.Card
import com.solsato.lib.ocr.template.ScanType

class TWNExitEntryPermitFrontFlow(
    repository: IOCRRepository,
    modelFactory: ModelFactory,
    analyzer: ImageAnalyzer
) : BaseOCRStepFlow(repository, modelFactory, analyzer) {
    override val cardType: Card.OCRRequestType
        get() = Card.OCRRequestType.TWN_ExitEntryPermit_Front
    /**
     * TWNExitEntryPermitManualFlow returns the same scan type and card types.
     */
    override val scanType: ScanType
        get() = ScanType.TWN_ExitEntryPermit
    override val cardClass: Card.OCRRequestType
        get() = Card.OCRRequestType.TWN_ExitEntryPermit_Front
}
