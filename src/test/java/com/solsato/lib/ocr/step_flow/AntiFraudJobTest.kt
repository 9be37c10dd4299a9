/*
 * Drives the anti-fraud and thickness flows end to end over the recording offline repository, with
 * Robolectric's main looper under manual control. The first test feeds frames one at a time and
 * walks the Left, Right and Up stages. After each stage pass it checks the 2 s buffer, in which
 * the animation shows STOP before the next turn, and at the end the final upload. It also checks
 * that finish frees the engine and that stop cuts the buffer short. The second test runs each
 * thickness type over two frames and checks the engine thresholds, the uploads, the cached image
 * and the encrypted finish image.
 */
package com.solsato.lib.ocr.step_flow

import android.graphics.Bitmap
import android.os.Looper
import android.util.Base64
import com.solsato.enginelib.engine.IDCardAntiFraudParams
import com.solsato.enginelib.engine.IDCardAntiFraudResult
import com.solsato.enginelib.engine.IDCardAntiFraudService
import com.solsato.enginelib.engine.IDCardAntiFraudStage
import com.solsato.enginelib.engine.IDCardAntiFraudStatus
import com.solsato.lib.ocr.OCRImageCache
import com.solsato.lib.ocr.OCRImageCacheType
import com.solsato.lib.ocr.RecordingRepository
import com.solsato.lib.ocr.blankFrame
import com.solsato.lib.ocr.cardFrame
import com.solsato.lib.ocr.data.api.request.FinishScanDocBody
import com.solsato.lib.ocr.data.api.response.InitScanParameter
import com.solsato.lib.ocr.data.api.response.UploadImageType
import com.solsato.lib.ocr.flow.EngineServiceResult
import com.solsato.lib.ocr.flow.OCRStepType
import com.solsato.lib.ocr.flowFor
import com.solsato.lib.ocr.newDocument
import com.solsato.lib.ocr.template.EngineRunResult
import java.security.MessageDigest
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AntiFraudJobTest {
    private val repository = RecordingRepository()
    /**
     * JUnit makes a new instance for each test method, so each test opens its own scan document.
     */
    private val document = runBlocking { newDocument(repository) }

    private fun EngineRunResult.fraud() = (engineResult as EngineServiceResult.AntiFraud).result

    /**
     * Reads the one replayed state without collecting; single fails if the replay cache is empty
     * or holds more than one.
     */
    private fun AntiFraudFlow.animation() = (animationState as SharedFlow<AnimationState>).replayCache.single()

    @Test
    fun antiFraudWalksItsStagesThenUploadsTheLastFrame() {
        // Rendezvous channel: each send returns only once the flow has taken that frame.
        val camera = Channel<Bitmap>()
        val flow = flowFor(OCRStepType.TWN_IDCard_AntiFraud, camera.receiveAsFlow(), repository, document) as AntiFraudFlow
        runBlocking {
            flow.prepareEngine()
            // maxFps 5 becomes fps and totalTimeout 30 becomes the engine's timeoutSec, as the
            // next two asserts check.
            flow.init(InitScanParameter(InitScanParameter.Fraud(maxFps = 5, totalTimeout = 30)))
            flow.start()
        }
        assertEquals(5, flow.fps)
        assertEquals(30, IDCardAntiFraudParams().also { flow.engineService!!.getParam(it) }.timeoutSec)
        // The same band as ScanType.docType().
        assertArrayEquals(floatArrayOf(0.05f, 0.36f, 0.95f, 0.36f, 0.95f, 0.64f, 0.05f, 0.64f), flow.cardMatchRoi, 0f)
        flow.enableAnimationStates()
        // Once states are enabled, the replay starts at TURN_LEFT.
        assertEquals(AnimationState.TURN_LEFT, flow.animation())

        // 6 s after an animation ends, a watcher on the main thread is shown the same stage again.
        val looper = shadowOf(Looper.getMainLooper())
        val shown = CopyOnWriteArrayList<AnimationState>()
        // Dispatchers.Main runs on Robolectric's paused main looper, so the watcher sees nothing
        // until the looper is idled.
        val watching = CoroutineScope(Dispatchers.Main).launch { flow.animationState.collect { shown += it } }
        // Delivers the replayed TURN_LEFT before the animation completes.
        looper.idle()
        // Completing the animation shows STOP. idleFor then advances the looper clock by 6000 ms
        // so the delayed repeat can fire.
        flow.onAnimationComplete()
        looper.idleFor(Duration.ofMillis(6000))
        assertEquals(listOf(AnimationState.TURN_LEFT, AnimationState.STOP, AnimationState.TURN_LEFT), shown)
        watching.cancel()

        val results = CopyOnWriteArrayList<EngineRunResult>()
        // run() is collected on IO while the test thread polls results.
        val collecting = CoroutineScope(Dispatchers.IO).launch { flow.run().collect { results += it } }
        // Waits up to 5 s for a new result. On timeout it returns the previous last result, so the
        // next assert fails; with no result at all, last() throws.
        fun show(frame: Bitmap): EngineRunResult {
            val seen = results.size
            runBlocking { camera.send(frame) }
            val until = System.currentTimeMillis() + 5000
            while (results.size == seen && System.currentTimeMillis() < until) Thread.sleep(5)
            return results.last()
        }

        // A blank frame holds no card, so the engine asks for the left deformation.
        assertEquals(IDCardAntiFraudStatus.IDCardFraud_NeedDeformationLeft, show(blankFrame()).fraud().status)
        // Each pair is the stage that a card frame passes and the animation expected once the
        // buffer ends.
        for ((stage, next) in listOf(
            IDCardAntiFraudStage.Left to AnimationState.TURN_RIGHT,
            IDCardAntiFraudStage.Right to AnimationState.TURN_UP,
            IDCardAntiFraudStage.Up to AnimationState.TURN_DOWN
        )) {
            val passed = show(cardFrame()).fraud()
            assertEquals(stage to IDCardAntiFraudStatus.IDCardFraud_StagePass, passed.stage to passed.status)
            // During the buffer the frame is DETECTED and STOP shows. After 2000 ms of looper time
            // the next turn shows and the frame state is back to UNDETECTED.
            assertEquals(FrameState.DETECTED, flow.frameState.value)
            looper.idle()
            assertEquals(AnimationState.STOP, flow.animation())
            looper.idleFor(Duration.ofMillis(2000))
            assertEquals(next, flow.animation())
            assertEquals(FrameState.UNDETECTED, flow.frameState.value)
        }
        // After Up, the next card frame gives Pass and the one after that reports stage Done.
        assertEquals(IDCardAntiFraudStatus.IDCardFraud_Pass, show(cardFrame()).fraud().status)
        assertEquals(IDCardAntiFraudStage.Done, show(cardFrame()).fraud().stage)

        assertFalse(flow.isRunning)
        assertEquals(AnimationState.STOP, flow.animation())
        val upload = repository.uploads.last()
        // index 5 is the sixth frame counted from 0: one blank, three stage passes, Pass and Done.
        // The report in info is the flow's jsonReport.
        assertEquals(RecordingRepository.Upload(document, UploadImageType.Fraud, upload.image, mapOf("index" to 5, "report" to flow.jsonReport!!)), upload)
        // Closing the channel ends the frame flow, so run() completes and join returns.
        camera.close()
        runBlocking {
            collecting.join()
            flow.finish(null, emptyMap(), null)
        }
        // The anti-fraud finish posts nothing to finishScanDocument.
        assertTrue(repository.finished.isEmpty())

        // finish frees the engine even before the last stage.
        val freed = flowFor(OCRStepType.TWN_IDCard_AntiFraud, emptyFlow(), repository, document) as AntiFraudFlow
        runBlocking {
            freed.prepareEngine()
            freed.start()
            freed.finish(null, emptyMap(), null)
        }
        // exec returning -1 is the check that finish released the engine.
        assertEquals(-1, freed.engineService!!.exec(cardFrame(), IDCardAntiFraudResult()))

        // stop within the 2 s buffer after a stage pass ends the buffer: frames are taken again and no next stage starts.
        val stopped = flowFor(OCRStepType.TWN_IDCard_AntiFraud, flowOf(cardFrame()), repository, document) as AntiFraudFlow
        runBlocking {
            stopped.prepareEngine()
            stopped.start()
            stopped.enableAnimationStates()
            stopped.run().toList()
        }
        // idle lets the stage pass start its buffer. After stop, the buffer's 2000 ms pass and the
        // animation still holds STOP.
        looper.idle()
        runBlocking { stopped.stop() }
        assertFalse(stopped.isInStagePassBuffer)
        looper.idleFor(Duration.ofMillis(2000))
        assertEquals(AnimationState.STOP, stopped.animation())
    }

    /**
     * Undoes the encryption the test expects. The key is the SHA-256 of the flow key's bytes, the
     * first 12 bytes are the GCM nonce, and the rest is ciphertext with a 128-bit tag.
     */
    private fun decrypt(key: String, base64: String): ByteArray {
        val bytes = Base64.decode(base64, Base64.DEFAULT)
        val secret = SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.toByteArray()), "AES")
        return Cipher.getInstance("AES/GCM/NoPadding")
            .apply { init(Cipher.DECRYPT_MODE, secret, GCMParameterSpec(128, bytes, 0, 12)) }
            .doFinal(bytes, 12, bytes.size - 12)
    }

    @Test
    fun thicknessPassInTheDownStageIsUploadedCachedEncryptedAndFinished() = runBlocking {
        val steps = listOf(OCRStepType.JPN_MyNumberCard_Thickness, OCRStepType.JPN_DriverLicense_Thickness, OCRStepType.JPN_ResidentCard_Thickness)
        for (type in steps) {
            // A fresh repository for each type, so uploads and finished hold one run each.
            val recording = RecordingRepository()
            val flow = flowFor(type, flowOf(blankFrame(), cardFrame()), recording, newDocument(recording))
            // With a key set, finish is expected to carry the encrypted image; the last case
            // leaves the key null.
            flow.thicknessFlowKey = "flow key"
            flow.prepareEngine()
            flow.init(InitScanParameter(InitScanParameter.Fraud(maxFps = 3, totalTimeout = 25)))
            flow.start()
            // Reads the private idCardAntiFraudService field by reflection to check what start
            // applied.
            val engine = flow.javaClass.getDeclaredField("idCardAntiFraudService").apply { isAccessible = true }.get(flow) as IDCardAntiFraudService
            val params = IDCardAntiFraudParams().also { engine.getParam(it) }
            // Thresholds 0.4, 0.5 and 18 are expected as given. Only timeoutSec follows the remote
            // totalTimeout of 25.
            assertEquals(listOf<Any>(0.4f, 0.5f, 18f, 25), params.run { listOf(imageThicknessTh, cardMatchTh, cardDeformationTh, timeoutSec) })
            val results = flow.run().toList()

            // The blank frame asks for the down deformation and the card frame passes. toList ends
            // because flowOf runs out after two frames.
            assertEquals(listOf("NeedDeformationDown", "Pass"), results.map { it!!.fraud().status.toString() })
            // Even after the pass, the first animation state read is TURN_DOWN.
            assertEquals(AnimationState.TURN_DOWN, flow.animationState!!.first())
            val cached = OCRImageCache.get(OCRImageCacheType.THICKNESS)!!
            assertEquals(listOf(UploadImageType.Recognition, UploadImageType.AttachImage, UploadImageType.AttachImage), recording.uploads.map { it.type })
            // Both AttachImage uploads carry exactly the image cached under THICKNESS.
            assertEquals(listOf(cached, cached), recording.uploads.drop(1).map { it.image })
            val finished = recording.finished.single()
            // The finish image decrypts under the flow key to the cached JPEG's bytes.
            assertArrayEquals(Base64.decode(cached, Base64.DEFAULT), decrypt("flow key", finished.image!!))
            // Finish sends fraud false and empty details, with the same document id that opened
            // the scan.
            assertEquals(FinishScanDocBody(finished.scanDocumentId, emptyMap(), false, finished.image), finished)
            // stop returns the report as Base64 JSON whose frames count is 2.
            assertTrue(String(Base64.decode(flow.stop(), Base64.DEFAULT)).startsWith("""{"frames":2,"""))
        }

        // Without a flow key the plain image goes to finish.
        val recording = RecordingRepository()
        val flow = flowFor(OCRStepType.JPN_ResidentCard_Thickness, flowOf(cardFrame()), recording, newDocument(recording))
        flow.prepareEngine()
        flow.start()
        flow.run().toList()
        // OCRImageCache is one process-wide map in which each put replaces the last, so this reads
        // the image cached by this run.
        assertEquals(OCRImageCache.get(OCRImageCacheType.THICKNESS), recording.finished.single().image)
    }
}
