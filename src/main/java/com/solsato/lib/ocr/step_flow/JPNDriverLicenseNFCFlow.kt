/*
 * Sets up the NFC step flow for a JPN driver license: only the repository is handed to
 * BaseNFCStepFlow, and three overrides return fixed values.
 */
package com.solsato.lib.ocr.step_flow

import com.solsato.lib.ocr.repository.IOCRRepository
import com.solsato.lib.ocr.template.Card.OCRRequestType
import com.solsato.lib.ocr.template.ScanType

class JPNDriverLicenseNFCFlow(
    repository: IOCRRepository,
) :
    BaseNFCStepFlow(repository) {
    override val cardType: OCRRequestType
        get() = OCRRequestType.JPN_DriverLicense_NFC
    override val scanType: ScanType
        get() = ScanType.JPN_DriverLicense

    /**
     * Constant string key returned to the base class on every read; nothing else here uses it.
     */
    override val NFCPluginType: String
        get() = "jp_driver_license"
}
