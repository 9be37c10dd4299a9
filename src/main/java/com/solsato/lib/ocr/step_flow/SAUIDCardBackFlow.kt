/*
 * Configures BaseOCRStepFlow for the back of the SAU ID card; the scan type is the same SAU_IDCard
 * used by the front flow.
 */
package com.solsato.lib.ocr.step_flow

import com.solsato.lib.model.domain.ModelFactory
import com.solsato.lib.ocr.flow.ImageAnalyzer
import com.solsato.lib.ocr.repository.IOCRRepository
import com.solsato.lib.ocr.template.Card
import com.solsato.lib.ocr.template.ScanType

class SAUIDCardBackFlow(
    repository: IOCRRepository,
    modelFactory: ModelFactory,
    analyzer: ImageAnalyzer,
) : BaseOCRStepFlow(repository, modelFactory, analyzer) {

    override val cardType: Card.OCRRequestType =
        Card.OCRRequestType.SAU_IDCard_Back
    override val scanType: ScanType = ScanType.SAU_IDCard
    /**
     * Keep this after cardType so that it copies an already-initialized value.
     */
    override val cardClass: Card.OCRRequestType = cardType
}
