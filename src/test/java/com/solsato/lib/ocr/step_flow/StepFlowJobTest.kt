/*
 * Runs the step flows from flowFor against a RecordingRepository and frames from blankFrame and
 * cardFrame, then checks what the flows emit, upload and finish with. A camera flow is driven as
 * prepareEngine, then init where shown, then start, run and finish. run emits a result for each
 * sampled frame and stops once the engine passes or the flow is paused. The repository keeps every
 * upload and finish body, so the tests can compare them with the flow's jsonReport and details.
 * NFC flows take no frames: start passes their data to an IOCRDetect callback.
 */
package com.solsato.lib.ocr.step_flow

import android.graphics.Color
import android.util.Base64
import com.solsato.enginelib.engine.CardOCRParams
import com.solsato.enginelib.engine.CardOCRStatus
import com.solsato.enginelib.engine.MRZStatus
import com.solsato.lib.common.IOCRDetect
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
import com.solsato.lib.ocr.paced
import java.io.File
import java.io.IOException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StepFlowJobTest {
    /**
     * JUnit builds a new instance for each test method, so each test starts with an empty
     * RecordingRepository and its own document id from it.
     */
    private val repository = RecordingRepository()
    private val document = runBlocking { newDocument(repository) }

    /**
     * Reads the engine's current thresholds by copying them into a fresh CardOCRParams; the !!
     * throws if the flow has no engine service.
     */
    private fun paramsOf(flow: BaseOCRStepFlow) = CardOCRParams().also { flow.engineService!!.getParam(it) }

    @Test
    fun everyStepGivesTheFlowOfItsBranchWithItsScanId() {
        // These steps break the naming rule checked below, in which TWN_IDCard_Front gives
        // TWNIDCardFrontFlow; Passport_Front gives PassportFlow instead.
        val renamed = mapOf(
            OCRStepType.TWN_HealthCard_Front to "TWHealthCardFrontFlow",
            OCRStepType.TWN_ResidentCard_Front to "TWResidentCardFrontFlow",
            OCRStepType.TWN_ResidentCard_Back to "TWResidentCardBackFlow",
            OCRStepType.Passport_Front to "PassportFlow",
            OCRStepType.TWN_IDCard_AntiFraud to "AntiFraudFlow",
            OCRStepType.JPN_ResidentCard_Front to "JPNResidentFrontFlow",
            OCRStepType.JPN_ResidentCard_Back to "JPNResidentBackFlow",
            OCRStepType.JPN_ResidentCard_NFC to "JPNResidentNFCFlow",
            OCRStepType.JPN_ResidentCard_Thickness to "JPNResidentThicknessFlow"
        )
        for (type in OCRStepType.entries) {
            // No frames are needed just to build a flow, and each scan id is made unique per step
            // so a mix-up would show.
            val flow = flowFor(type, emptyFlow(), repository, "document-$type")
            assertEquals(renamed[type] ?: (type.name.replace("_", "") + "Flow"), flow.javaClass.simpleName)
            assertEquals("document-$type", flow.scanId)
        }
    }

    @Test
    fun cardOcrPassesOnACardAndUploadsTheFrameWithItsReport() = runBlocking {
        // Three frames are paced, but run stops after the first card frame passes, so only two
        // results come back.
        val flow = flowFor(OCRStepType.TWN_IDCard_Front, paced(blankFrame(), cardFrame(), cardFrame()), repository, document) as BaseOCRStepFlow
        flow.prepareEngine()
        flow.init(InitScanParameter())
        flow.start()
        // These are the thresholds that start leaves for the TWN ID card front step after a
        // default InitScanParameter.
        assertEquals(15f, paramsOf(flow).idCardColorTh)
        assertEquals(750f, paramsOf(flow).imageBlurTh)

        val results = flow.run().toList()
        assertEquals(listOf(CardOCRStatus.CardOCR_NoCard, CardOCRStatus.CardOCR_Pass), results.map { (it.engineResult as EngineServiceResult.CardOCR).result.status })
        assertFalse(flow.isRunning)
        val upload = repository.uploads.last()
        // The Recognition upload carries the report exactly as jsonReport gives it (still Base64),
        // with index 1.
        assertEquals(RecordingRepository.Upload(document, UploadImageType.Recognition, upload.image, mapOf("report" to flow.jsonReport!!, "index" to 1)), upload)
        // The report counts two frames, the blank one and the passing card frame; the third frame
        // never reached the engine.
        assertTrue(String(Base64.decode(flow.jsonReport, Base64.DEFAULT)).startsWith("""{"frames":2,"""))
        val crop = results.last().cropImage!!
        // The engine's crop is bytes in B, G, R order, so finding Color.BLUE on the middle row
        // shows the channels were put back in the right order.
        assertTrue(crop.width < 64 && (0 until crop.width).any { crop.getPixel(it, crop.height / 2) == Color.BLUE })

        flow.finish(null, mapOf("name" to "Lin"), null)
        // Only the details are sent here, so the two trailing fields of the finish body stay null.
        assertEquals(FinishScanDocBody(document, mapOf("name" to "Lin"), null, null), repository.finished.single())
    }

    @Test
    fun cardOcrRules() = runBlocking {
        // The "no-models" folder lacks the model files, so the engine's init gives -1 and start
        // raises an IOException that carries that code.
        val missing = flowFor(OCRStepType.TWN_IDCard_Front, emptyFlow(), repository, document, File("no-models"))
        missing.prepareEngine()
        val failure = runCatching { missing.start() }.exceptionOrNull()
        assertTrue(failure is IOException && failure.message == "Start OCR service failed: -1")

        // A HKG step must get its own blur and card-match thresholds, 1600 and 0.3.
        val hkg = flowFor(OCRStepType.HKG_IDCard_Front, emptyFlow(), repository, document) as BaseOCRStepFlow
        hkg.prepareEngine()
        hkg.init(InitScanParameter())
        hkg.start()
        assertEquals(1600f to 0.3f, paramsOf(hkg).run { imageBlurTh to cardMatchTh })

        // On the last attempt even a frame with no card stops the engine and carries its report.
        val last = flowFor(OCRStepType.MYS_IDCard_Front, paced(blankFrame(), blankFrame()), repository, document)
        last.prepareEngine()
        last.start()
        // isLast is set after start and before run, which is enough for the flow to stop on the
        // first frame.
        last.isLast = true
        assertEquals(1, last.run().toList().size)
        assertEquals(last.jsonReport, repository.uploads.last().info!!["report"])

        // An endless camera is sampled fps (2) times a second, and pause ends its frames.
        val endless = flowFor(OCRStepType.TWN_IDCard_Back, flow { while (true) { emit(blankFrame()); delay(50) } }, repository, document)
        endless.prepareEngine()
        endless.start()
        var frames = 0
        val began = System.nanoTime()
        // pause is called from inside collect after the second frame, and that must end the flow.
        endless.run().collect { if (++frames == 2) endless.pause() }
        assertEquals(2, frames)
        // At 2 sampled frames a second, two frames span about a second; the bound is 950 ms.
        assertTrue(System.nanoTime() - began >= 950_000_000)
    }

    @Test
    fun passportReadsTheMrzAndFinishesWithoutCheckDigits() = runBlocking {
        val flow = flowFor(OCRStepType.Passport_Front, paced(blankFrame(), cardFrame(), cardFrame()), repository, document) as BaseMRZStepFlow
        flow.prepareEngine()
        flow.init(InitScanParameter())
        flow.start()
        val results = flow.run().toList()
        assertEquals(listOf(MRZStatus.MRZ_NoCard, MRZStatus.MRZ_Success), results.map { (it.engineResult as EngineServiceResult.MRZ).result.status })
        val upload = repository.uploads.last()
        assertEquals(UploadImageType.Recognition, upload.type)
        // Unlike card OCR, the MRZ upload sends the report decoded from Base64.
        assertEquals(String(Base64.decode(flow.jsonReport, Base64.DEFAULT)), upload.info!!["report"])
        assertEquals(1, upload.info!!["index"])
        assertTrue(results.last().cropImage != null)

        // Empty values and the check-digit keys are dropped, and sex M becomes "male".
        flow.finish(null, mapOf("sex" to "M", "name" to "Lin", "optionalData" to "", "documentNumberCheckDigit" to "7", "overallCheckDigit" to "3"), null)
        assertEquals(mapOf("sex" to "male", "name" to "Lin"), repository.finished.last().details)
        // A sex letter other than the ones mapped, here X, becomes "unknown", and a non-empty
        // optionalData is kept.
        flow.finish(null, mapOf("sex" to "X", "optionalData" to "AB"), null)
        assertEquals(mapOf("sex" to "unknown", "optionalData" to "AB"), repository.finished.last().details)
    }

    @Test
    fun nfcStepsReportTheirDataAndUploadTheFace() = runBlocking {
        // Each NFC step must report its own nfcType, whatever nfcType it was handed.
        val types = mapOf(
            OCRStepType.Passport_NFC to "passport",
            OCRStepType.JPN_MyNumberCard_NFC to "jp_myna",
            OCRStepType.JPN_ResidentCard_NFC to "jp_resident",
            OCRStepType.JPN_DriverLicense_NFC to "jp_driver_license"
        )
        for ((type, nfcType) in types) {
            val flow = flowFor(type, emptyFlow(), repository, document) as BaseNFCStepFlow
            var reported: Map<String, String>? = null
            // The data handed in says "chip", and start must replace it with the step's type
            // before calling onFinish.
            flow.setMapData(object : IOCRDetect {
                override val onFinish: (Map<String, String>) -> Unit = { reported = it }
            }, mapOf("name" to "Lin", "nfcType" to "chip"))
            flow.start()
            assertEquals(mapOf("name" to "Lin", "nfcType" to nfcType), reported)

            // A face image given to finish is uploaded as type Face with index 0 and is also sent
            // as the last field of the finish body.
            flow.finish(null, mapOf("name" to "Lin"), "ZmFjZQ==")
            assertEquals(RecordingRepository.Upload(document, UploadImageType.Face, "ZmFjZQ==", mapOf("index" to 0)), repository.uploads.last())
            assertEquals(FinishScanDocBody(document, mapOf("name" to "Lin"), null, "ZmFjZQ=="), repository.finished.last())
        }
    }
}
