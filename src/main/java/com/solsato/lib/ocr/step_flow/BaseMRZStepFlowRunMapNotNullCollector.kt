/*
 * Handles each indexed frame by copying it and running the shared flow's engine service. Frames
 * where exec returns 0 are uploaded and passed downstream as an EngineRunResult, and all others
 * are dropped. Each frame's index is stored on the shared flow first. A Base64 report from
 * flow.stop() is attached on MRZ success or on the last frame.
 */
package com.solsato.lib.ocr.step_flow

import android.graphics.Bitmap
import android.util.Base64
import com.solsato.common.stats.AuthmeUploadStats
import com.solsato.enginelib.engine.MRZResult
import com.solsato.enginelib.engine.MRZStatus
import com.solsato.lib.ocr.data.api.response.UploadImageType
import com.solsato.lib.ocr.flow.EngineServiceResult
import com.solsato.lib.ocr.template.EngineRunResult
import com.solsato.lib.utils.toBase64
import kotlinx.coroutines.flow.FlowCollector

class BaseMRZStepFlowRunMapNotNullCollector(
    private val downstream: FlowCollector<EngineRunResult>,
    private val flow: BaseMRZStepFlow,
) : FlowCollector<IndexedValue<Bitmap>> {
    override suspend fun emit(value: IndexedValue<Bitmap>) {
        val image = value.value
        // This is set before exec, so the upload's "index" entry reads the current frame's index.
        flow.imageIndex = value.index

        // A bitmap's config can be null, and then the copy uses ARGB_8888.
        val config = image.config ?: Bitmap.Config.ARGB_8888
        // The engine works on an immutable copy, while the uploaded image is the original frame.
        val runImage = image.copy(config, false)
        val result = MRZResult()

        val startTime = System.nanoTime()

        // If engineService is null, mappedValue stays null and nothing is emitted.
        val mappedValue = flow.engineService?.exec(runImage, result)?.let {
            // Converts nanoseconds to milliseconds, for example 2,500,000 ns becomes 2.5 ms.
            val diffInMs = (System.nanoTime() - startTime) / 1_000_000f
            AuthmeUploadStats.frame("護照MRZ", diffInMs)

            if (it == 0) {
                val mrz = EngineServiceResult.MRZ(result, false)
                val otherInfo = mutableMapOf<String, Any>()
                if (result.status == MRZStatus.MRZ_Success || flow.isLast) {
                    otherInfo["report"] = String(Base64.decode(flow.stop(), Base64.DEFAULT))
                }
                otherInfo["index"] = flow.imageIndex
                flow.uploadImage(UploadImageType.Recognition, image.toBase64(), otherInfo)
                EngineRunResult(mrz, runImage, flow.cropImage)
            } else {
                null
            }
        }

        if (mappedValue != null) {
            downstream.emit(mappedValue)
        }
    }
}
