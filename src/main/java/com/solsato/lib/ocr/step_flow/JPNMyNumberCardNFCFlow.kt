/*
 * NFC read step for the Japanese My Number card, built on BaseNFCStepFlow with only the
 * repository.
 */
package com.solsato.lib.ocr.step_flow

import com.solsato.lib.ocr.repository.IOCRRepository
import com.solsato.lib.ocr.template.Card
import com.solsato.lib.ocr.template.ScanType

class JPNMyNumberCardNFCFlow(
  repository: IOCRRepository
) : BaseNFCStepFlow(repository) {
  override val cardType = Card.OCRRequestType.JPN_IDCard_NFC
  override val scanType = ScanType.JPN_IDCard
  /**
   * This is a computed getter, so every read yields the same constant plugin key.
   */
  override val NFCPluginType: String get() = "jp_myna"
}
