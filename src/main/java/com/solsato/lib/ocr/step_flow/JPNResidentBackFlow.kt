/*
 * Back-side OCR step for the Japanese resident card that, unlike its sibling flows, also adjusts
 * an engine parameter when it starts.
 */
package com.solsato.lib.ocr.step_flow

import com.solsato.enginelib.engine.CardOCRParams
import com.solsato.lib.model.domain.ModelFactory
import com.solsato.lib.ocr.flow.ImageAnalyzer
import com.solsato.lib.ocr.repository.IOCRRepository
import com.solsato.lib.ocr.template.Card
import com.solsato.lib.ocr.template.ScanType

class JPNResidentBackFlow(
  repository: IOCRRepository,
  modelFactory: ModelFactory,
  analyzer: ImageAnalyzer
) : BaseOCRStepFlow(repository, modelFactory, analyzer) {
  override val cardType = Card.OCRRequestType.JPN_ResidentCard_Back
  override val scanType = ScanType.JPN_ResidentCard
  override val cardClass = Card.OCRRequestType.JPN_ResidentCard_Back

  override suspend fun start() {
    // The base start runs before the engine parameters are edited.
    super.start()
    // set color threshold to 0 for resident back
    engineService?.let {
      val params = CardOCRParams()
      // Current values are copied into params first, so setParam writes them back and only
      // idCardColorTh differs.
      it.getParam(params)
      params.idCardColorTh = 0f
      it.setParam(params)
    }
  }
}
