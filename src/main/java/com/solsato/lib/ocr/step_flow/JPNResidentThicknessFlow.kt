/*
 * Drives the resident card thickness check by sending camera frames to an anti-fraud engine
 * service. start reads the service set by prepareEngine and the parameters kept by init, so both
 * must run before it. start loads the models, the region of interest, the thresholds and the
 * options into the service. run wraps the analyzer's bitmap stream in ThicknessRunFlow, whose
 * collector runs the service on each frame, sets the animation state and calls finish when a frame
 * passes. stop halts the service and returns its JSON report.
 */
package com.solsato.lib.ocr.step_flow

import com.solsato.common.AuthmeEventTracker
import com.solsato.common.event.AuthmeEventTrackManager
import com.solsato.enginelib.engine.IDCardAntiFraudModelsPath
import com.solsato.enginelib.engine.IDCardAntiFraudParams
import com.solsato.enginelib.engine.IDCardAntiFraudService
import com.solsato.enginelib.engine.IDCardAntiFraudStage
import com.solsato.enginelib.engine.IDCardAntiFraudStageSetting
import com.solsato.enginelib.model.AuthmeRectFloat
import com.solsato.enginelib.model.AuthmeSize
import com.solsato.enginelib.model.ServiceROI
import com.solsato.enginelib.model.ServiceUIParams
import com.solsato.lib.IMAGE_CAPTURE_SIZE
import com.solsato.lib.model.domain.ModelFactory
import com.solsato.lib.ocr.OCRImageCache
import com.solsato.lib.ocr.OCRImageCacheType
import com.solsato.lib.ocr.data.api.response.InitScanParameter
import com.solsato.lib.ocr.data.api.response.UploadImageType
import com.solsato.lib.ocr.flow.ImageAnalyzer
import com.solsato.lib.ocr.repository.IOCRRepository
import com.solsato.lib.ocr.template.Card
import com.solsato.lib.ocr.template.EngineRunResult
import com.solsato.lib.ocr.template.ScanType
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.flow.withIndex

class JPNResidentThicknessFlow(
    repository: IOCRRepository,
    private val modelFactory: ModelFactory,
    private val analyzer: ImageAnalyzer
) : BaseOCRStepFlow(repository, modelFactory, analyzer) {

    /**
     * Exposes the mutable state as read-only; the collector writes a new value for each processed
     * frame.
     */
    override val animationState: Flow<AnimationState>? get() = _animationState
    override val cardType: Card.OCRRequestType = Card.OCRRequestType.JPN_ResidentCard_Thickness
    override val scanType: ScanType = ScanType.JPN_ResidentCard
    override val cardClass: Card.OCRRequestType = cardType
    /**
     * Internal so ThicknessRunCollector can set it; it stays STOP until a frame reaches the Down
     * stage.
     */
    internal val _animationState = MutableStateFlow(AnimationState.STOP)
    /**
     * Null until prepareEngine runs; while it is null the collector drops every frame.
     */
    internal var idCardAntiFraudService: IDCardAntiFraudService? = null
    private var remoteParams: InitScanParameter? = null
    /**
     * Frame rate hint: start replaces it with the remote maxFps and stop sets it back to 2.
     */
    override var fps: Int = 2

    override suspend fun prepareEngine() {
        idCardAntiFraudService = modelFactory.prepareAntiFraud()
    }

    override suspend fun init(remoteParams: InitScanParameter) {
        this.remoteParams = remoteParams
    }

    /**
     * The chain is cold, so each collection starts a new pass over analyzer frames. flowOn moves
     * the upstream stages, including the engine call in the collector, onto the IO dispatcher.
     */
    override fun run(): Flow<EngineRunResult> {
        // takeWhile ends the stream at the first frame that arrives while isRunning is false, so
        // pause completes collection rather than skipping frames.
        return analyzer.bitmapFlow
            .takeWhile { isRunning }
            .onEach {
                currentBitmap = it
            }
            .withIndex()
            .run {
                // withIndex numbers the frames so the collector can set each index as imageIndex.
                ThicknessRunFlow(this, this@JPNResidentThicknessFlow)
            }
            .flowOn(Dispatchers.IO)
    }

    override suspend fun start() {
        // This is set before the service check, so frames still flow when no service was prepared,
        // and the collector then drops them.
        isRunning=true
        // Falls back to a default Fraud when init was not called or the remote parameters carry
        // none.
        val thickness = remoteParams?.fraud ?: InitScanParameter.Fraud()
        fps = thickness.maxFps
        val serviceFraud = idCardAntiFraudService ?: return
        // Model paths are taken by position from the service's list; a null list leaves every path
        // as an empty string.
        val models = IDCardAntiFraudModelsPath().also {
            it.ocr00 = serviceFraud.modelPath?.get(0) ?: ""
            it.ocr01 = serviceFraud.modelPath?.get(1) ?: ""
            it.ocr01fb = serviceFraud.modelPath?.get(2) ?: ""
            it.idcardantifraud00 = serviceFraud.modelPath?.get(3) ?: ""
            it.ocr03 = serviceFraud.modelPath?.get(4) ?: ""
        }
        // The whole capture frame is used without mirroring: the rect spans 0 to 1 on both axes.
        val params = ServiceUIParams().apply {
            mirror = false
            size = AuthmeSize(IMAGE_CAPTURE_SIZE.width, IMAGE_CAPTURE_SIZE.height)
            rect = AuthmeRectFloat(0.0f, 0.0f, 1.0f, 1.0f)
        }
        val setting = IDCardAntiFraudStageSetting()
        // Down is the only stage configured, and it is the only stage the collector can mark as
        // Pass.
        setting.stageNum = 1
        setting.stages = listOf(IDCardAntiFraudStage.Down)
        // Same four x,y points as cardMatchRoi; change both together.
        val roi = ServiceROI().apply {
            pointNumber = 4
            points[0].apply {
                x = 0.067912124f
                y = 0.42981276f
            }
            points[1].apply {
                x = 0.9320879f
                y = 0.42981276f
            }
            points[2].apply {
                x = 0.8700519f
                y = 0.5701872f
            }
            points[3].apply {
                x = 0.12994805f
                y = 0.5701872f
            }
        }
        val res = serviceFraud.init(models, params, roi, setting)
        // A nonzero code from init aborts start with an IOException that carries the code, so no
        // parameters or options are set.
        if (res != 0) {
            throw IOException("Start Fraud service failed: $res")
        }
        val fraudParam = IDCardAntiFraudParams()
        // The current parameters are read first, so only the four fields below change before
        // setParam writes them back.
        serviceFraud.getParam(fraudParam)
        fraudParam.apply {
            imageThicknessTh = 0.4f
            cardMatchTh = 0.5f
            cardDeformationTh = 18.0f
            // The timeout comes from the remote totalTimeout, or 40 when none is available.
            timeoutSec = remoteParams?.fraud?.totalTimeout ?: 40
        }
        serviceFraud.setParam(fraudParam)
        serviceFraud.setOption("thickness_detector", "enable")
        serviceFraud.setOption("ignore_card_type_checking", "enable")

    }

    override suspend fun resume() {
        isRunning = true
    }

    override suspend fun pause() {
        isRunning = false
    }

    /**
     * Returns the service's JSON report and keeps it in jsonReport; the report is null when no
     * service was prepared.
     */
    override suspend fun stop(): String? {
        isRunning = false
        fps = 2
        idCardAntiFraudService?.stop()
        jsonReport = idCardAntiFraudService?.jsonReport
        return jsonReport
    }

    /**
     * Builds a new array on each read, in x,y order matching roi points 0 to 3, so a caller
     * changing it does not affect later reads.
     */
    override val cardMatchRoi: FloatArray get() = floatArrayOf(
        0.067912124f,
        0.42981276f,
        0.9320879f,
        0.42981276f,
        0.8700519f,
        0.5701872f,
        0.12994805f,
        0.5701872f,
    )

    /**
     * Uploads the frame the collector cached on pass as an attachment and tracks how long that
     * upload alone took, then hands off to the base finish. With nothing cached, the upload is
     * skipped and a near-zero time is tracked.
     */
    override suspend fun finish(fraud: Boolean?, details: Map<String, String>, bitmapBase64: String?) {
        AuthmeEventTrackManager.trackDescription(AuthmeEventTracker.Description.UploadingStart)
        val beginUploadTime = System.currentTimeMillis()
        val bitmapThickness = OCRImageCache.get(OCRImageCacheType.THICKNESS)
        if (bitmapThickness != null) {
            uploadImage(UploadImageType.AttachImage, bitmapThickness)
        }
        val uploadTime = System.currentTimeMillis() - beginUploadTime
        AuthmeEventTrackManager.trackDescription(
            AuthmeEventTracker.Description.UploadingEnd,
            uploadTime
        )

        super.finish(fraud, details, bitmapBase64)
    }
}
