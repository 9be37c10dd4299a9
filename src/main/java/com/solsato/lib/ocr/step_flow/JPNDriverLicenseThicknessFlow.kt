/*
 * Checks, frame by frame, whether a card shows physical thickness, using an anti-fraud engine
 * obtained from the model factory. The calls must come in order: prepareEngine fetches the
 * service, init stores the remote parameters, and start configures the service with model paths, a
 * region of interest, one Down stage and thresholds. run then feeds each analyzer bitmap to the
 * service, drives the animation state and uploads each processed frame. On the first Pass it
 * caches the frame and calls finish, which uploads the cached image before delegating to the base
 * class. stop ends the service and returns its JSON report.
 */
package com.solsato.lib.ocr.step_flow

import android.graphics.Bitmap
import android.util.Base64

import com.solsato.common.AuthMeCrypt
import com.solsato.common.AuthmeEventTracker
import com.solsato.common.event.AuthmeEventTrackManager
import com.solsato.enginelib.engine.IDCardAntiFraudModelsPath
import com.solsato.enginelib.engine.IDCardAntiFraudParams
import com.solsato.enginelib.engine.IDCardAntiFraudResult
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
import com.solsato.lib.ocr.flow.EngineServiceResult
import com.solsato.lib.ocr.flow.ImageAnalyzer
import com.solsato.lib.ocr.repository.IOCRRepository
import com.solsato.lib.ocr.template.Card
import com.solsato.lib.ocr.template.EngineRunResult
import com.solsato.lib.ocr.template.ScanType
import com.solsato.lib.utils.toBase64

import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.flow.withIndex

import timber.log.Timber

/**
 * The scan type is the plain driver licence, while the request type and cardClass both report the
 * thickness variant.
 */
class JPNDriverLicenseThicknessFlow(repository: IOCRRepository, private val modelFactory: ModelFactory, private val analyzer: ImageAnalyzer) : BaseOCRStepFlow(repository, modelFactory, analyzer) {
    override val cardType: Card.OCRRequestType
        get() = Card.OCRRequestType.JPN_DriverLicense_Thickness
    override val scanType: ScanType
        get() = ScanType.JPN_DriverLicense
    override val animationState: Flow<AnimationState>? get() = _animationState
    /**
     * Starts at 2, is replaced by the remote maxFps in start, and is set back to 2 in stop.
     */
    override var fps: Int = 2
    override val cardClass: Card.OCRRequestType
        get() = cardType

    private val _animationState = MutableStateFlow(AnimationState.STOP)
    /**
     * Stays null until prepareEngine runs; start configures nothing and run emits no results while
     * it is null.
     */
    private var idCardAntiFraudService: IDCardAntiFraudService? = null
    /**
     * When init was never called, start falls back to a default Fraud object and a 40-second
     * timeout.
     */
    private var remoteParams: InitScanParameter? = null

    override suspend fun prepareEngine() {
        idCardAntiFraudService = modelFactory.prepareAntiFraud()
    }

    override suspend fun init(remoteParams: InitScanParameter) {
        this.remoteParams = remoteParams
    }

    /**
     * takeWhile completes the whole flow at the first frame that arrives after isRunning turns
     * false, so pause ends this collection and does not merely skip frames.
     */
    override fun run(): Flow<EngineRunResult> = analyzer.bitmapFlow
            .takeWhile { isRunning }
            .onEach {
                currentBitmap = it
            }
            .withIndex()
            .mapNotNull { indexedBitmap ->
                imageIndex = indexedBitmap.index
                val bitmap = indexedBitmap.value

                // create a deep copy of bitmap
                val dstBitmap = bitmap.copy(bitmap.config ?: Bitmap.Config.ARGB_8888, false)
                val fraudResult = IDCardAntiFraudResult()
                // With no service, the frame is dropped from the output instead of failing.
                val service = idCardAntiFraudService ?: return@mapNotNull null
                service.exec(dstBitmap, fraudResult)

                val fraudData = EngineServiceResult.AntiFraud(fraudResult)
                var fraudAuth = ""

                val stage = fraudData.result.stage
                Timber.d("stage: ${fraudResult.stage} status: ${fraudResult.status}")
                // Start configures only the Down stage, so any other reported stage just resets
                // the animation to STOP.
                if (stage == IDCardAntiFraudStage.Down) {
                    if (fraudResult.status.toString() == "Pass") {
                        fraudAuth = "Pass"
                    }
                    _animationState.value = AnimationState.TURN_DOWN
                } else {
                    _animationState.value = AnimationState.STOP
                }

                // Each processed frame is uploaded: a passing frame as AttachImage, any other
                // frame as Recognition.
                val imageType = if (fraudAuth == "Pass") UploadImageType.AttachImage else UploadImageType.Recognition
                uploadImage(imageType, bitmap.toBase64())

                if (fraudAuth == "Pass") {
                    OCRImageCache.put(OCRImageCacheType.THICKNESS, bitmap.toBase64())
                    // With a key, the Base64 text is decoded back to raw bytes and those bytes are
                    // encrypted. Without a key, the plain Base64 string is passed on.
                    val encryptedImage = if (thicknessFlowKey != null) {
                        val imageBytes = Base64.decode(bitmap.toBase64(), Base64.DEFAULT)
                        AuthMeCrypt().encrypt(thicknessFlowKey!!, imageBytes)
                    } else {
                        bitmap.toBase64()
                    }
                    finish(fraud = false, details = emptyMap(), bitmapBase64 = encryptedImage)
                }

                // The result is emitted even on the frame that triggered finish.
                EngineRunResult(fraudData, dstBitmap)
            }.flowOn(Dispatchers.IO)

    override suspend fun start() {
        isRunning = true
        val fraudSettings = remoteParams?.fraud ?: InitScanParameter.Fraud()
        fps = fraudSettings.maxFps

        // Inside this block the receiver is the same service held in idCardAntiFraudService.
        idCardAntiFraudService?.run {

            // Maps modelPath entries 0 to 4 onto the five engine fields in fixed order; a null
            // list or entry becomes an empty path.
            val modelPaths = IDCardAntiFraudModelsPath().also {
                it.ocr00 = idCardAntiFraudService?.modelPath?.get(0) ?: ""
                it.ocr01 = idCardAntiFraudService?.modelPath?.get(1) ?: ""
                it.ocr01fb = idCardAntiFraudService?.modelPath?.get(2) ?: ""
                it.idcardantifraud00 = idCardAntiFraudService?.modelPath?.get(3) ?: ""
                it.ocr03 = idCardAntiFraudService?.modelPath?.get(4) ?: ""
            }

            val serviceParams = ServiceUIParams().apply {
                mirror = false
                size = AuthmeSize(IMAGE_CAPTURE_SIZE.width, IMAGE_CAPTURE_SIZE.height)
                // A normalized rect from 0 to 1 on both axes covers the whole captured frame.
                rect = AuthmeRectFloat(0f, 0f, 1f, 1f)
            }

            val stageSetting = IDCardAntiFraudStageSetting().apply {
                stageNum = 1
                stages = listOf(IDCardAntiFraudStage.Down)
            }
            // This is a normalized quadrilateral listed top-left, top-right, bottom-right,
            // bottom-left, with a narrower bottom edge. It must match cardMatchRoi.
            val roi = ServiceROI().apply {
                pointNumber = 4
                points[0].x = 0.067912124f
                points[0].y = 0.42981276f
                points[1].x = 0.9320879f
                points[1].y = 0.42981276f
                points[2].x = 0.8700519f
                points[2].y = 0.5701872f
                points[3].x = 0.12994805f
                points[3].y = 0.5701872f
            }
            val result = this.init(modelPaths, serviceParams, roi, stageSetting)
            // A non-zero init code aborts start with an IOException before any thresholds or
            // options are applied.
            if (result != 0) {
                throw IOException("Start Fraud service failed: $result")
            }

            val params = IDCardAntiFraudParams()
            // Reading the current parameters first keeps the engine's other values when only these
            // four are changed.
            this.getParam(params)
            params.imageThicknessTh = 0.4f
            params.cardMatchTh = 0.5f
            params.cardDeformationTh = 18.0f
            // The total timeout comes from the remote fraud settings, or 40 when none was given.
            params.timeoutSec = remoteParams?.fraud?.totalTimeout ?: 40
            this.setParam(params)
            this.setOption("thickness_detector", "enable")
            this.setOption("ignore_card_type_checking", "enable")
        }
    }

    override suspend fun resume() {
        isRunning = true
    }

    override suspend fun pause() {
        isRunning = false
    }

    override suspend fun stop(): String? {
        // isRunning is cleared first so run's takeWhile ends at its next frame. The service is
        // stopped before its report is read.
        isRunning = false
        fps = 2
        idCardAntiFraudService?.stop()
        jsonReport = idCardAntiFraudService?.jsonReport
        return jsonReport
    }

    /**
     * Returns a new array on each access. It holds eight floats as x,y pairs in the same corner
     * order as the ROI points in start.
     */
    override val cardMatchRoi: FloatArray get() {
        return floatArrayOf(0.067912124f, 0.42981276f,
        0.9320879f,0.42981276f,
        0.8700519f,0.5701872f,
        0.12994805f,0.5701872f
        )
    }

    /**
     * Brackets the upload with start and end tracking events, the end event carrying the elapsed
     * milliseconds. It uploads the cached thickness image only if one exists, then hands the
     * arguments unchanged to the base finish.
     */
    override suspend fun finish(fraud: Boolean?, details: Map<String, String>, bitmapBase64: String?) {
        AuthmeEventTrackManager.trackDescription(AuthmeEventTracker.Description.UploadingStart)
        val uploadStart = System.currentTimeMillis()
        OCRImageCache.get(OCRImageCacheType.THICKNESS)?.let {
            uploadImage(UploadImageType.AttachImage, it)
        }
        AuthmeEventTrackManager.trackDescription(AuthmeEventTracker.Description.UploadingEnd, System.currentTimeMillis() - uploadStart)
        super.finish(fraud, details, bitmapBase64)
    }
}
