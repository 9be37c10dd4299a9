/*
 * Builds the fixtures shared by the step-flow and repository tests. These are synthetic white
 * frames with an optional blue card, a paced frame source, a temporary model directory, a freshly
 * opened scan document, and a step flow from the real factory. The card is a 24x4 block at (20,22)
 * of a 64x48 frame, so it spans x 0.31 to 0.69 and y 0.46 to 0.54, inside every flow's 0.05 to
 * 0.95 by 0.36 to 0.64 band. RecordingRepository delegates every call and logs an upload or finish
 * only after the wrapped call returns, so a call that throws leaves no record.
 */
package com.solsato.lib.ocr

import android.graphics.Bitmap
import android.graphics.Color
import com.solsato.lib.model.domain.ModelFactory
import com.solsato.lib.ocr.data.api.request.FinishScanDocBody
import com.solsato.lib.ocr.data.api.request.InitScanBody
import com.solsato.lib.ocr.data.api.request.ScanDocBody
import com.solsato.lib.ocr.data.api.response.UploadImageType
import com.solsato.lib.ocr.flow.ImageAnalyzer
import com.solsato.lib.ocr.flow.OCRStep
import com.solsato.lib.ocr.flow.OCRStepType
import com.solsato.lib.ocr.repository.IOCRRepository
import com.solsato.lib.ocr.repository.OfflineOCRRepository
import com.solsato.lib.ocr.step_flow.OCRStepFlowFactoryImpl
import java.io.File
import java.nio.file.Files
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/** A frame with nothing in the card band. */
fun blankFrame(): Bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }

/** A frame with a card inside the card band of every flow. */
fun cardFrame(): Bitmap = blankFrame().apply { setPixels(IntArray(24 * 4) { Color.BLUE }, 0, 24, 20, 22, 24, 4) }

/** Frames far enough apart for a flow that samples them twice a second. */
fun paced(vararg frames: Bitmap): Flow<Bitmap> = flow {
    // The 750 ms pause after each frame is longer than the 500 ms gap of a 2 fps sampler, so no
    // two frames fall into one sample.
    for (frame in frames) {
        emit(frame)
        delay(750)
    }
}

/**
 * Every call makes a new temp directory whose files hold only the text "model". The names cover
 * every list ModelFactory reads.
 */
fun modelDir(): File = Files.createTempDirectory("models").toFile().apply {
    listOf("ocr00", "ocr01", "ocr01fb", "ocr03", "idcardantifraud00").forEach { File(this, it).writeText("model") }
}

suspend fun newDocument(repository: IOCRRepository): String {
    // !! fails the test when the scan answer has no body.
    val scanId = repository.initScan(InitScanBody()).body()!!.scanId
    return repository.initScanDocument(ScanDocBody(scanId, "card")).scanDocumentId
}

/**
 * With the default argument, each call writes a new model directory.
 */
fun flowFor(type: OCRStepType, frames: Flow<Bitmap>, repository: IOCRRepository, scanDocumentId: String, models: File = modelDir()) =
    OCRStepFlowFactoryImpl(repository, ModelFactory(models), ImageAnalyzer(frames)).createStepFlow(OCRStep(type), scanDocumentId)

/** The offline repository, keeping what the flows upload and finish. */
class RecordingRepository(private val repository: IOCRRepository = OfflineOCRRepository()) : IOCRRepository by repository {
    data class Upload(val scanDocumentId: String, val type: UploadImageType, val image: String, val info: Map<String, Any>?)

    // Thread-safe lists, because flows upload from the IO dispatcher while the test thread reads
    // them.
    val uploads = CopyOnWriteArrayList<Upload>()
    val finished = CopyOnWriteArrayList<FinishScanDocBody>()

    override suspend fun uploadImage(scanDocumentId: String, uploadImageType: UploadImageType, imageBase64: String, info: Map<String, Any>?) =
        repository.uploadImage(scanDocumentId, uploadImageType, imageBase64, info)
            .also { uploads += Upload(scanDocumentId, uploadImageType, imageBase64, info) }

    override suspend fun finishScanDocument(finishScanDocBody: FinishScanDocBody) =
        repository.finishScanDocument(finishScanDocBody).also { finished += finishScanDocBody }
}
