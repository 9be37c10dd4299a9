/*
 * Runs a single-stage card-thickness check on camera frames through an anti-fraud engine service,
 * and uploads each frame along the way. prepareEngine obtains the service and init stores the
 * remote scan parameters. start then configures the service with model paths, a fixed four-point
 * ROI and thresholds, which must happen before frames from run can be judged. run executes the
 * service on each frame while isRunning holds and maps the frame's stage to an animation state. On
 * the first frame whose Down stage reports "Pass", run caches the image, optionally encrypts it
 * and calls finish. stop returns the engine's JSON report.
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

class JPNMyNumberCardThicknessFlow(
    repository: IOCRRepository,
    private val modelFactory: ModelFactory,
    private val analyzer: ImageAnalyzer
) : BaseOCRStepFlow(repository, modelFactory, analyzer) {

    /**
     * Both cardType and cardClass resolve to this thickness request type.
     */
    override val cardType: Card.OCRRequestType = Card.OCRRequestType.JPN_IDCard_Thickness
    override val scanType: ScanType = ScanType.JPN_IDCard
    /**
     * Starts at 2; start replaces it with the remote maxFps and stop restores 2.
     */
    override var fps: Int = 2
    override val cardClass: Card.OCRRequestType = cardType

    override val animationState: Flow<AnimationState>? get() = _animationState

    /**
     * Starts as STOP, so observers see no animation until a frame reaches the Down stage.
     */
    private val _animationState = MutableStateFlow(AnimationState.STOP)
    /**
     * Stays null until prepareEngine runs; run and start then skip engine work entirely.
     */
    private var idCardAntiFraudService: IDCardAntiFraudService? = null
    private var remoteParams: InitScanParameter? = null

    override suspend fun prepareEngine() {
        idCardAntiFraudService = modelFactory.prepareAntiFraud()
    }

    override suspend fun init(remoteParams: InitScanParameter) {
        this.remoteParams = remoteParams
    }

    override fun run(): Flow<EngineRunResult> {
        return analyzer
            .bitmapFlow
            .takeWhile { isRunning }
            .onEach { currentBitmap = it }
            .withIndex()
            .mapNotNull { indexedBitmap ->
                imageIndex = indexedBitmap.index
                val bitmap = indexedBitmap.value
                // A bitmap may report no config, so ARGB_8888 is used in that case for the copy
                // handed to the engine.
                val config = bitmap.config ?: Bitmap.Config.ARGB_8888

                // The engine and the emitted result get this immutable copy, while the original
                // bitmap is used for uploads and caching.
                val rgb = bitmap.copy(config, false)
                val svcFraudResult = IDCardAntiFraudResult()
                // Without a prepared service the frame is dropped by mapNotNull, though
                // currentBitmap and imageIndex were already updated.
                val service = idCardAntiFraudService ?: return@mapNotNull null
                service.exec(rgb, svcFraudResult)

                val fraudResult = EngineServiceResult.AntiFraud(svcFraudResult)
                var statusResult = ""
                val stage = fraudResult.result.stage

                Timber.d("stage: ${svcFraudResult.stage} status: ${svcFraudResult.status}")
                when (stage) {
                    // 厚さ by ocr03 start --------------------------------------
                    IDCardAntiFraudStage.Down -> {
                        // 成功時
                        if(svcFraudResult.status.toString() =="Pass"){
                            // 厚みが正常な場合のみ statusResult="Pass"
                            statusResult="Pass"
                        }
                        // Any Down-stage frame shows the turn-down animation, whether or not it
                        // passed.
                        _animationState.value = AnimationState.TURN_DOWN
                    }
                    // 厚さ by ocr03 end --------------------------------------
                    else -> {
                        // Every other stage resets the animation to STOP.
                        _animationState.value = AnimationState.STOP
                    }
                }

                // Every frame that reaches the engine is uploaded. A passing frame goes as
                // AttachImage and all others go as Recognition.
                uploadImage(
                    type = if(statusResult == "Pass") UploadImageType.AttachImage else UploadImageType.Recognition,
                    image = bitmap.toBase64()
                )
                // 厚みが正常だった場合のみ OCRImageCache に保存し finish を呼ぶ
                if(statusResult == "Pass"){
                    // Stored so that finish can read the same image back under the THICKNESS key.
                    OCRImageCache.put(OCRImageCacheType.THICKNESS, bitmap.toBase64())
                    val encryptedBitmap = if(thicknessFlowKey != null) {
                        // The Base64 string is decoded back to raw bytes because the encryptor
                        // takes a ByteArray. When no key is set, the plain Base64 image is passed
                        // to finish instead.
                        val bytes: ByteArray = Base64.decode(bitmap.toBase64(),  Base64.DEFAULT)
                        AuthMeCrypt().encrypt(thicknessFlowKey!!, bytes)
                    } else bitmap.toBase64()
                    // Reports fraud as false with no details.
                    finish(false, emptyMap(), encryptedBitmap)
                }

                // A result is emitted for passing and non-passing frames alike.
                EngineRunResult(fraudResult, rgb)
            }
            .flowOn(Dispatchers.IO)
    }

    override suspend fun start() {
        isRunning = true
        // Falls back to a default Fraud object, so fps comes from its default maxFps when no
        // remote parameters were given.
        val fraud = remoteParams?.fraud ?: InitScanParameter.Fraud()
        fps = fraud.maxFps

        val service = idCardAntiFraudService
        if (service != null) {
            val modelsPath = IDCardAntiFraudModelsPath()
            // Model paths are assigned by position, indexes 0 to 4, so the service's path list
            // must keep this order. A missing entry falls back to an empty string only when the
            // lookup itself yields null.
            modelsPath.ocr00 = idCardAntiFraudService?.modelPath?.get(0) ?: ""
            modelsPath.ocr01 = idCardAntiFraudService?.modelPath?.get(1) ?: ""
            modelsPath.ocr01fb = idCardAntiFraudService?.modelPath?.get(2) ?: ""
            modelsPath.idcardantifraud00 = idCardAntiFraudService?.modelPath?.get(3) ?: ""
            modelsPath.ocr03 = idCardAntiFraudService?.modelPath?.get(4) ?: ""

            val uiParams = ServiceUIParams()
            uiParams.mirror = false
            uiParams.size =
                AuthmeSize(IMAGE_CAPTURE_SIZE.width, IMAGE_CAPTURE_SIZE.height)
            // The normalized rectangle (0,0)-(1,1) covers the whole capture frame.
            uiParams.rect = AuthmeRectFloat(0f, 0f, 1f, 1f)

            val stageSetting = IDCardAntiFraudStageSetting()
            // The count of 1 matches the single Down stage listed next.
            stageSetting.stageNum = 1
            stageSetting.stages = listOf(IDCardAntiFraudStage.Down)

            val roi = ServiceROI()
            // Matches the four points filled below.
            roi.pointNumber = 4

            // A four-point region, wider at the top edge (x 0.068 to 0.932, y 0.430) than at the
            // bottom (x 0.130 to 0.870, y 0.570). It must stay equal to cardMatchRoi.
            roi.points[0].x = 0.067912124f
            roi.points[0].y = 0.42981276f
            roi.points[1].x = 0.9320879f
            roi.points[1].y = 0.42981276f
            roi.points[2].x = 0.8700519f
            roi.points[2].y = 0.5701872f
            roi.points[3].x = 0.12994805f
            roi.points[3].y = 0.5701872f

            val ret = idCardAntiFraudService?.init(modelsPath, uiParams, roi, stageSetting)
            // A non-zero code aborts start with an IOException, so callers of start must handle
            // it.
            if (ret != 0) {
                throw IOException("Start Fraud service failed: $ret")
            } else {
                val params = IDCardAntiFraudParams()
                // The current parameters are read first, so only the fields set below change and
                // the engine's other defaults are kept.
                service.getParam(params)
                // 厚み判定の閾値
                params.apply {
                    imageThicknessTh = 0.4f
                    cardMatchTh = 0.5f
                    cardDeformationTh = 18f

                    // Uses the remote totalTimeout, or 40 seconds when it is absent.
                    timeoutSec = remoteParams?.fraud?.totalTimeout ?: 40
                }
                service.setParam(params)
                // These options are set only after init and setParam succeed.
                service.setOption("thickness_detector", "enable")
                service.setOption("ignore_card_type_checking", "enable")

            }
        }
    }

    override suspend fun resume() {
        isRunning = true
    }

    override suspend fun pause() {
        isRunning = false
    }

    override suspend fun stop(): String? {
        // Clears isRunning so the takeWhile in run ends the frame flow.
        isRunning = false
        fps = 2
        idCardAntiFraudService?.stop()
        // The report is read after stop and is null when no service was prepared.
        jsonReport = idCardAntiFraudService?.jsonReport
        return jsonReport
    }

    /**
     * Gives the same four points as the ROI in start, flattened as x,y pairs in point order 0 to
     * 3.
     */
    override val cardMatchRoi: FloatArray get() {
        return floatArrayOf(
            0.067912124f, 0.42981276f,
            0.9320879f, 0.42981276f,
            0.8700519f, 0.5701872f,
            0.12994805f, 0.5701872f
        )
    }

    override suspend fun finish(fraud: Boolean?, details: Map<String, String>, bitmapBase64: String?){
        AuthmeEventTrackManager.trackDescription(AuthmeEventTracker.Description.UploadingStart)
        val uploadingStartTime = System.currentTimeMillis()

        // Reads the image that run cached on a passing frame. If nothing is cached, no image is
        // uploaded here.
        val cache = OCRImageCache.get(OCRImageCacheType.THICKNESS)
        cache?.also {
            uploadImage(
                type = UploadImageType.AttachImage,
                image = it
            )
        }

        AuthmeEventTrackManager.trackDescription(AuthmeEventTracker.Description.UploadingEnd, (System.currentTimeMillis() - uploadingStartTime))
        // The base class receives the possibly encrypted image unchanged.
        super.finish(fraud, details, bitmapBase64)
    }
}
