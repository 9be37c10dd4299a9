/*
 * Wraps each engine's result type in one sealed hierarchy, so code reading
 * EngineRunResult.engineResult can switch over it with an exhaustive when. The MRZ case carries a
 * Boolean flag next to its result.
 */
package com.solsato.lib.ocr.flow

import com.solsato.enginelib.engine.CardOCRResult
import com.solsato.enginelib.engine.IDCardAntiFraudResult
import com.solsato.enginelib.engine.MRZResult

/**
 * The engine's answer for one frame, by engine.
 */
sealed class EngineServiceResult {
    data class CardOCR(val result: CardOCRResult) : EngineServiceResult()
    data class MRZ(val result: MRZResult, val flag: Boolean) : EngineServiceResult()
    data class AntiFraud(val result: IDCardAntiFraudResult) : EngineServiceResult()
}
