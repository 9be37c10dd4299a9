/*
 * NFC read step for the Japanese resident card, needing only the repository and naming its plugin
 * through NFCPluginType.
 */
package com.solsato.lib.ocr.step_flow

import com.solsato.lib.ocr.repository.IOCRRepository
import com.solsato.lib.ocr.template.Card
import com.solsato.lib.ocr.template.ScanType

class JPNResidentNFCFlow(
  repository: IOCRRepository
) : BaseNFCStepFlow(repository) {
  override val cardType = Card.OCRRequestType.JPN_ResidentCard_NFC
  /**
   * Shares scanType with the resident card OCR flows.
   */
  override val scanType = ScanType.JPN_ResidentCard
  override val NFCPluginType: String get() = "jp_resident"
}
