/*
 * Uses the same TWN_ExitEntryPermit_Front request and scan type as TWNExitEntryPermitFrontFlow. It
 * differs only in overriding forceManualCapture to return true, and passes its three dependencies
 * to the base class unchanged.
 */
package com.solsato.lib.ocr.step_flow

import com.solsato.lib.model.domain.ModelFactory
import com.solsato.lib.ocr.flow.ImageAnalyzer
import com.solsato.lib.ocr.repository.IOCRRepository
import com.solsato.lib.ocr.template.Card
import com.solsato.lib.ocr.template.ScanType

class TWNExitEntryPermitManualFlow(
    repository: IOCRRepository,
    modelFactory: ModelFactory,
    analyzer: ImageAnalyzer
) : BaseOCRStepFlow(repository, modelFactory, analyzer) {
    override val cardType: Card.OCRRequestType
        get() = Card.OCRRequestType.TWN_ExitEntryPermit_Front
    override val scanType: ScanType
        get() = ScanType.TWN_ExitEntryPermit
    override val cardClass: Card.OCRRequestType
        get() = Card.OCRRequestType.TWN_ExitEntryPermit_Front
    /**
     * This is fixed at true for every instance, and it is the only member that sets this flow
     * apart from the plain front-side flow.
     */
    override val forceManualCapture: Boolean
        get() = true
}
