/*
 * Holds the state that every step flow shares and sends its server work through the injected
 * repository. uploadImage and finish both go out under scanId. run() reads isRunning on another
 * dispatcher while the lifecycle methods write it, hence @Volatile. reset clears only the per-run
 * counters and the report; it keeps scanId, the keys and isRunning.
 */
package com.solsato.lib.ocr.step_flow

import com.solsato.lib.ocr.data.api.request.FinishScanDocBody
import com.solsato.lib.ocr.data.api.response.InitScanParameter
import com.solsato.lib.ocr.data.api.response.UploadImageType
import com.solsato.lib.ocr.repository.IOCRRepository
import com.solsato.lib.ocr.template.Card
import com.solsato.lib.ocr.template.EngineRunResult
import com.solsato.lib.ocr.template.ScanType
import kotlinx.coroutines.flow.Flow

/**
 * One scan step: prepareEngine, init, start, then collect run() until it completes, and finish.
 * scanId is the scan document id that uploads and finish go under.
 */
abstract class StepFlow(private val repository: IOCRRepository) {

    abstract val cardType: Card.OCRRequestType
    abstract val scanType: ScanType
    abstract var fps: Int
    abstract val animationState: Flow<AnimationState?>?
    abstract val cardMatchRoi: FloatArray?
    open val forceManualCapture = false

    /**
     * Empty until set; uploads and finish use whatever it holds at call time.
     */
    var scanId = ""
    @Volatile
    var isRunning = false
    var imageIndex = 0
    var isLast = false
    var jsonReport: String? = null
    var pubKey: String? = null
    var thicknessFlowKey: String? = null

    abstract suspend fun prepareEngine()
    abstract suspend fun init(remoteParams: InitScanParameter)
    abstract suspend fun start()
    abstract suspend fun resume()
    abstract suspend fun pause()
    abstract suspend fun stop(): String?
    abstract fun run(): Flow<EngineRunResult?>

    /**
     * data goes out as the upload's info map; null sends none.
     */
    suspend fun uploadImage(type: UploadImageType, image: String, data: Map<String, Any>? = null) =
        repository.uploadImage(scanId, type, image, data)

    /**
     * Open: the tests show the thickness flows finishing with an encrypted image, and the
     * anti-fraud flow finishing without any server call.
     */
    open suspend fun finish(fraud: Boolean?, details: Map<String, String>, bitmapBase64: String?) {
        repository.finishScanDocument(FinishScanDocBody(scanId, details, fraud, bitmapBase64))
    }

    /**
     * Does not touch isRunning, so a running flow stays running after reset.
     */
    open suspend fun reset() {
        imageIndex = 0
        isLast = false
        jsonReport = null
    }
}
