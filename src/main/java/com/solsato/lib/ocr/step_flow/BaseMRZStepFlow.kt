/*
 * Runs the MRZ engine through the StepFlow lifecycle. prepareEngine builds the service from the
 * model files. start then sets up the engine with the full capture size and the document's card
 * band as a four-point ROI. run streams frames to it on the IO dispatcher. pause and resume only
 * flip isRunning, which is checked before each frame, so a pause ends the current run() flow
 * rather than holding it. stop releases the engine once and keeps its JSON report. Subclasses
 * still supply cardType and scanType.
 */
package com.solsato.lib.ocr.step_flow

import android.graphics.Bitmap
import com.solsato.enginelib.engine.MRZDebugInfoSetting
import com.solsato.enginelib.engine.MRZService
import com.solsato.enginelib.model.AuthmeRectFloat
import com.solsato.enginelib.model.AuthmeSize
import com.solsato.enginelib.model.ServiceROI
import com.solsato.enginelib.model.ServiceUIParams
import com.solsato.lib.IMAGE_CAPTURE_SIZE
import com.solsato.lib.model.domain.ModelFactory
import com.solsato.lib.ocr.data.api.response.InitScanParameter
import com.solsato.lib.ocr.flow.ImageAnalyzer
import com.solsato.lib.ocr.repository.IOCRRepository
import com.solsato.lib.ocr.template.EngineRunResult
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.flow.withIndex

/**
 * The passport MRZ twin of BaseOCRStepFlow: frames go to the MRZ engine through
 * BaseMRZStepFlowRunMapNotNullFlow until a success, a pause or the last frame.
 */
abstract class BaseMRZStepFlow(
    repository: IOCRRepository,
    private val modelFactory: ModelFactory,
    private val analyzer: ImageAnalyzer
) : StepFlow(repository) {

    /**
     * MRZ ignores the remote fps, so the value stays 2 unless a subclass changes it.
     */
    override var fps = 2
    var engineService: MRZService? = null
    override val animationState: Flow<AnimationState>? = null
    override val cardMatchRoi: FloatArray? get() = scanType.docType().cardRoi

    /**
     * Becomes true only after init returns 0. stop therefore stops the engine at most once per
     * start, and skips it when start failed or was never called.
     */
    private var isEngineInitialized = false

    override suspend fun prepareEngine() {
        engineService = modelFactory.prepareMRZ()
    }

    /**
     * MRZ takes nothing from the remote parameters.
     */
    override suspend fun init(remoteParams: InitScanParameter) {
    }

    override suspend fun start() {
        isRunning = true
        // Without prepareEngine, engineService is null. start then only sets isRunning and leaves
        // the engine uninitialized.
        engineService?.run {
            val ui = ServiceUIParams().apply {
                mirror = false
                size = AuthmeSize(IMAGE_CAPTURE_SIZE.width, IMAGE_CAPTURE_SIZE.height)
                rect = AuthmeRectFloat(0f, 0f, 1f, 1f)
            }
            // Point i takes its x,y from quad[2i] and quad[2i+1]. For example, point 0 gets (0.05,
            // 0.36) and point 2 gets (0.95, 0.64).
            val quad = scanType.docType().cardRoi
            val roi = ServiceROI().apply {
                pointNumber = 4
                points.forEachIndexed { i, point ->
                    point.x = quad[2 * i]
                    point.y = quad[2 * i + 1]
                }
            }
            // A nonzero code aborts start with an IOException naming the code and leaves
            // isEngineInitialized false. isRunning has already been set to true by then.
            val ret = init(modelPath.orEmpty(), ui, roi)
            if (ret != 0) throw IOException("Start MRZ service failed: $ret")
            isEngineInitialized = true
        }
    }

    override suspend fun resume() {
        isRunning = true
    }

    override suspend fun pause() {
        isRunning = false
    }

    /**
     * The report is read only after engineService.stop. A repeated stop skips the engine and
     * returns the report saved earlier, until reset clears it.
     */
    override suspend fun stop(): String? {
        isRunning = false
        if (isEngineInitialized) {
            engineService?.stop()
            jsonReport = engineService?.jsonReport
            isEngineInitialized = false
        }
        return jsonReport
    }

    /**
     * takeWhile reads isRunning before each frame, so the first frame after a pause or stop ends
     * the flow. withIndex numbers the frames from 0 for the mapper. flowOn moves the frame source
     * and the engine work to Dispatchers.IO.
     */
    override fun run(): Flow<EngineRunResult> =
        BaseMRZStepFlowRunMapNotNullFlow(analyzer.bitmapFlow.takeWhile { isRunning }.withIndex(), this)
            .flowOn(Dispatchers.IO)

    /**
     * Asks the engine for its card image on every read. The result is null when there is no
     * engine, no card image or no pixel data.
     */
    val cropImage: Bitmap?
        get() = engineService?.run {
            val info = MRZDebugInfoSetting().apply { outputCardImage = true }
            getDebugInfo(info)
            // Three bytes a pixel in B, G, R order, as in BaseOCRStepFlow.
            val img = info.cardImage ?: return@run null
            val data = img.data ?: return@run null
            // Masking with 0xFF turns signed bytes into 0..255. Example: pixel 0 with bytes (10,
            // 20, 30) packs to 0xFF1E140A, with red 30 taken from data[2] and blue 10 from
            // data[0].
            val pixels = IntArray(img.width * img.height) { i ->
                (0xFF shl 24) or ((data[3 * i + 2].toInt() and 0xFF) shl 16) or
                    ((data[3 * i + 1].toInt() and 0xFF) shl 8) or (data[3 * i].toInt() and 0xFF)
            }
            Bitmap.createBitmap(pixels, img.width, img.height, Bitmap.Config.ARGB_8888)
        }
}
