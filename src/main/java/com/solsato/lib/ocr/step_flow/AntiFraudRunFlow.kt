/*
 * Wraps the indexed bitmap flow so that each collection feeds a new AntiFraudRunCollector. Nothing
 * runs until a caller collects.
 */
package com.solsato.lib.ocr.step_flow

import android.graphics.Bitmap
import com.solsato.lib.ocr.template.EngineRunResult
import kotlin.collections.IndexedValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AntiFraudRunFlow(private val source: Flow<IndexedValue<Bitmap>>, private val antiFraudFlow: AntiFraudFlow) :
    Flow<EngineRunResult> {

    override suspend fun collect(collector: FlowCollector<EngineRunResult>) {
        source.collect(AntiFraudRunCollector(collector, antiFraudFlow))
    }
}
