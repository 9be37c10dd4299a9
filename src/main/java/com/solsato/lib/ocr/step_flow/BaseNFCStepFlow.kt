/*
 * Adapts the step-flow lifecycle to a step with no camera scanning: run emits nothing, animation
 * stays at STOP, and prepareEngine and init do nothing. Callers pass a detector and a string map
 * through setMapData before start. start then hands that map, tagged with the subclass's
 * NFCPluginType under "nfcType", to the detector's onFinish. finish may upload a face image before
 * delegating to the base finish.
 */
package com.solsato.lib.ocr.step_flow

import com.solsato.lib.common.IOCRDetect
import com.solsato.lib.ocr.data.api.response.InitScanParameter
import com.solsato.lib.ocr.data.api.response.UploadImageType
import com.solsato.lib.ocr.repository.IOCRRepository
import com.solsato.lib.ocr.template.EngineRunResult
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import timber.log.Timber

abstract class BaseNFCStepFlow(repository: IOCRRepository) : StepFlow(repository) {

    /**
     * Stays null until setMapData runs, and while it is null start skips the callback.
     */
    private var detector: IOCRDetect? = null

    private var mapData = emptyMap<String, String>()

    abstract val NFCPluginType: String

    override val animationState: Flow<AnimationState?> get() {
        return flowOf(AnimationState.STOP)
    }

    override val cardMatchRoi: FloatArray? get() = floatArrayOf()

    override var fps: Int = 0

    override suspend fun prepareEngine() {
    }

    override suspend fun init(remoteParams: InitScanParameter) {
    }

    override suspend fun start() {
        isRunning = true
        // Map plus keeps the right-hand value, so an "nfcType" key already in mapData is replaced
        // by NFCPluginType.
        detector?.onFinish?.invoke(
            mapData + mapOf(
                Pair(
                    "nfcType",
                    NFCPluginType
                )
            )
        )
    }

    override suspend fun resume() {
        isRunning = true
    }

    override fun run(): Flow<EngineRunResult?> {
        return flowOf()
    }

    override suspend fun pause() {
        isRunning = false
    }

    override suspend fun stop(): String {
        isRunning = false
        return ""
    }

    override suspend fun finish(
        fraud: Boolean?,
        details: Map<String, String>,
        bitmapBase64: String?
    ) {
        // A failed upload is only logged, so super.finish still runs either way.
        runCatching {
            bitmapBase64?.let {
                uploadImage(
                    UploadImageType.Face,
                    bitmapBase64, mapOf(Pair("index", 0))
                )
            }
        }.onFailure {
            Timber.e(it)
        }
        super.finish(fraud, details, bitmapBase64)
    }

    fun setMapData(
        detector: IOCRDetect?,
        map: Map<String, String>
    ) {
        this.detector = detector
        this.mapData = map
    }
}
