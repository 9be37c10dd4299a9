package com.solsato.lib.ocr.step_flow

import com.solsato.lib.model.domain.ModelFactory
import com.solsato.lib.ocr.data.api.response.InitScanParameter
import com.solsato.lib.ocr.flow.ImageAnalyzer
import com.solsato.lib.ocr.repository.IOCRRepository
import com.solsato.lib.ocr.template.Card.OCRRequestType
import com.solsato.lib.ocr.template.ScanType

/**
 * Front-side flow for the HKG ID card. It keeps the base steps but overrides the blur threshold.
 */
class HKGIDCardFrontFlow(
    repository: IOCRRepository, modelFactory: ModelFactory, analyzer: ImageAnalyzer,
) :
    BaseOCRStepFlow(repository, modelFactory, analyzer) {
    override val cardType: OCRRequestType
        get() = OCRRequestType.HKG_IDCard_Front
    override val scanType: ScanType
        get() = ScanType.HKG_IDCard
    override val cardClass: OCRRequestType
        get() = cardType

    /**
     * Runs super.init first, so any blur threshold set there is replaced by 1600 here.
     */
    override suspend fun init(remoteParams: InitScanParameter) {
        super.init(remoteParams)
        // Must stay after super.init, or a value applied by the base could overwrite it.
        setBlurTh(1600f)
    }
}
