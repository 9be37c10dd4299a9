/*
 * Binds the NFC base flow to the Passport_NFC request type, the Passport scan type and the plugin
 * name "passport". start and stop only delegate to the base flow.
 */
package com.solsato.lib.ocr.step_flow

import com.solsato.lib.ocr.repository.IOCRRepository
import com.solsato.lib.ocr.template.Card
import com.solsato.lib.ocr.template.ScanType

class PassportNFCFlow(
    repository: IOCRRepository
) : BaseNFCStepFlow(repository) {

    override val cardType: Card.OCRRequestType =
        Card.OCRRequestType.Passport_NFC
    override val scanType: ScanType = ScanType.Passport
    override val NFCPluginType: String = "passport"

    override suspend fun start() {
        super.start()
    }

    override suspend fun stop(): String {
        return super.stop()
    }
}
