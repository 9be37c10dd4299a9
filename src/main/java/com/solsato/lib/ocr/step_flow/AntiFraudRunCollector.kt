/*
 * Runs the anti-fraud engine on each indexed camera frame and sends one result downstream per
 * processed frame. A frame is skipped entirely while AntiFraudFlow is in its stage-pass buffer.
 * Otherwise the frame is copied, executed by the engine service, and its stage and status are
 * passed to processStageChange, but only after animation states have been enabled. The raw frame
 * is then uploaded. When the Done stage arrives, the flow is stopped and the final report is
 * attached to that last upload. imageIndex, isRunning and isInStagePassBuffer are state shared
 * with AntiFraudFlow.
 */
package com.solsato.lib.ocr.step_flow

import android.graphics.Bitmap
import android.util.Base64
import com.solsato.common.AuthMeCrypt
import com.solsato.common.stats.AuthmeUploadStats
import com.solsato.enginelib.engine.IDCardAntiFraudResult
import com.solsato.enginelib.engine.IDCardAntiFraudStage
import com.solsato.lib.ocr.data.api.response.UploadImageType
import com.solsato.lib.ocr.flow.EngineServiceResult
import com.solsato.lib.ocr.template.EngineRunResult
import com.solsato.lib.utils.toBase64
import kotlin.collections.IndexedValue
import kotlin.text.Charsets
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

class AntiFraudRunCollector(
    private val downstream: FlowCollector<EngineRunResult>,
    private val antiFraudFlow: AntiFraudFlow
) : FlowCollector<IndexedValue<Bitmap>> {

    override suspend fun emit(value: IndexedValue<Bitmap>) {
        // Skip re-detections during stage pass buffer period
        if (antiFraudFlow.isInStagePassBuffer) {
            // A skipped frame emits nothing downstream, so there are no results during the buffer.
            Timber.d("[AntiFraud Buffer] Skipping frame #${value.index} - in buffer period")
            return
        }

        val frameStartTime = System.currentTimeMillis()
        antiFraudFlow.imageIndex = value.index
        val rawBitmap = value.value
        // The engine reads this immutable copy, and the copy is what goes downstream; uploads use
        // rawBitmap. A null config falls back to ARGB_8888.
        val bitmap = rawBitmap.copy(rawBitmap.config ?: Bitmap.Config.ARGB_8888, false)
        val result = IDCardAntiFraudResult()

        // Track engine exec timing
        val execStartNs = System.nanoTime()
        // If no engine service exists, the frame is dropped without any emit.
        val service = antiFraudFlow.engineService ?: return
        service.exec(bitmap, result)
        AuthmeUploadStats.frame("防偽", (System.nanoTime() - execStartNs) / 1_000_000.0)
        val uploadResult = EngineServiceResult.AntiFraud(result)

        // Only process animations and state when emission is enabled
        // During setup phase, shouldEmitAnimationStates = false
        if (antiFraudFlow.shouldEmitAnimationStates) {
            // The elapsed time covers the copy and the engine exec.
            val totalProcessingTime = System.currentTimeMillis() - frameStartTime
            antiFraudFlow.processStageChange(result.stage, result.status, totalProcessingTime)
        }

        // Check if anti-fraud is done
        if (result.stage == IDCardAntiFraudStage.Done) {
            Timber.d("[AntiFraud Flow] Done stage reached, processing final report")
            antiFraudFlow.isRunning = false
            val customMap = mutableMapOf<String, Any>()
            customMap["index"] = antiFraudFlow.imageIndex
            // stop() resets fps, cancels timers and the buffer, stops the engine and returns its
            // JSON report.
            val report = antiFraudFlow.stop()
            // When ocrShouldEncrypt is true, the report is Base64-decoded into UTF-8 text.
            customMap["report"] = if (AuthMeCrypt.ocrShouldEncrypt) {
                String(Base64.decode(report, Base64.DEFAULT), Charsets.UTF_8)
            } else {
                report
            }
            antiFraudFlow.uploadImage(UploadImageType.Fraud, rawBitmap.toBase64(), customMap)
            downstream.emit(
                EngineRunResult(
                    engineResult = uploadResult,
                    bitmap = bitmap
                )
            )
        } else {
            antiFraudFlow.uploadImage(UploadImageType.Fraud, rawBitmap.toBase64())

            downstream.emit(
                EngineRunResult(
                    engineResult = uploadResult,
                    bitmap = bitmap
                )
            )
        }
    }
}
