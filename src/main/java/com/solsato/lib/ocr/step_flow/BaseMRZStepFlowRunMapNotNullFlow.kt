/*
 * Wraps a flow of indexed bitmaps so collecting it runs each frame through the MRZ collector.
 */
package com.solsato.lib.ocr.step_flow

import android.graphics.Bitmap
import com.solsato.lib.ocr.template.EngineRunResult
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class BaseMRZStepFlowRunMapNotNullFlow(
    private val upstream: Flow<IndexedValue<Bitmap>>,
    private val flow: BaseMRZStepFlow,
) : Flow<EngineRunResult> {
    /**
     * Each collect call builds a new collector bound to the same shared flow.
     */
    override suspend fun collect(collector: FlowCollector<EngineRunResult>) {
        upstream.collect(
            BaseMRZStepFlowRunMapNotNullCollector(collector, flow)
        )
    }
}
