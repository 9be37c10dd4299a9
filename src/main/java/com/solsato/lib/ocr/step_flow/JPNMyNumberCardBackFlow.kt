/*
 * Configures BaseOCRStepFlow for this card's back side by reporting the JPN_IDCard_Back request
 * type and JPN_IDCard scan type, with the constructor arguments passed through.
 */
package com.solsato.lib.ocr.step_flow

import com.solsato.lib.model.domain.ModelFactory
import com.solsato.lib.ocr.flow.ImageAnalyzer
import com.solsato.lib.ocr.repository.IOCRRepository
import com.solsato.lib.ocr.template.Card.OCRRequestType
import com.solsato.lib.ocr.template.ScanType

class JPNMyNumberCardBackFlow(
    repository: IOCRRepository, modelFactory: ModelFactory, analyzer: ImageAnalyzer,
) :
    BaseOCRStepFlow(repository, modelFactory, analyzer) {
    override val cardType: OCRRequestType
        get() = OCRRequestType.JPN_IDCard_Back
    override val scanType: ScanType
        get() = ScanType.JPN_IDCard
    /**
     * Returns cardType, so both report JPN_IDCard_Back.
     */
    override val cardClass: OCRRequestType
        get() = cardType
}
