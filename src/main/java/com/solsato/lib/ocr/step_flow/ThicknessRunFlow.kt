/*
 * Turns the indexed frame flow into EngineRunResult values by collecting it through a
 * ThicknessRunCollector bound to the owning thickness flow.
 */
package com.solsato.lib.ocr.step_flow

import com.solsato.lib.ocr.template.EngineRunResult
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import android.graphics.Bitmap

class ThicknessRunFlow(
    private val flow: Flow<IndexedValue<Bitmap>>,
    private val thicknessFlow: JPNResidentThicknessFlow
) : Flow<EngineRunResult> {
    override suspend fun collect(collector: FlowCollector<EngineRunResult>) {
        flow.collect(ThicknessRunCollector(collector, thicknessFlow))
    }
}
