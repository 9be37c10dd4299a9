/*
 * Runs the same repository job twice and checks that both runs return what an app reads. The
 * online repository reaches a local test server through AuthMe's Retrofit, and the offline one
 * answers with no server. Further tests pin the error messages for unknown ids. They also check
 * that each encrypted twin, given Base64 JSON of the plain body, answers like its plain call, and
 * that Gson defaults and Parcel round trips hold for the models. A new server starts before each
 * test and stops after it, and Robolectric supplies android.util.Base64 and Parcel.
 */
package com.solsato.lib.ocr.repository

import android.os.Parcel
import android.os.Parcelable
import android.util.Base64
import com.google.gson.Gson
import com.solsato.lib.AuthMe
import com.solsato.lib.ocr.cardFrame
import com.solsato.lib.ocr.data.api.request.ConfirmScanBody
import com.solsato.lib.ocr.data.api.request.FinishScanDocBody
import com.solsato.lib.ocr.data.api.request.InitScanBody
import com.solsato.lib.ocr.data.api.request.RecognizeBody
import com.solsato.lib.ocr.data.api.request.ScanDocBody
import com.solsato.lib.ocr.data.api.request.ScanDocResourceBody
import com.solsato.lib.ocr.data.api.request.UploadImageBody
import com.solsato.lib.ocr.data.api.response.InitScanParameter
import com.solsato.lib.ocr.data.api.response.UploadImageType
import com.solsato.lib.utils.toBase64
import com.solsato.server.OCRServerStandIn
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException

@RunWith(RobolectricTestRunner::class)
class RepositoryJobTest {
    private val server = OCRServerStandIn(0)
    /**
     * One JPEG photo, Base64-encoded once and shared by every call.
     */
    private val photo = cardFrame().toBase64()

    @Before
    fun startServer() {
        server.start()
        // Runs after start so that server.url is read from the running server, and repoints
        // AuthMe.api at the new server before each test.
        AuthMe.setup(server.url)
    }

    @After
    fun stopServer() = server.stop()

    /**
     * Returns the thrown exception, or null on success, so tests can assert on its type or
     * message.
     */
    private suspend fun failure(call: suspend () -> Any?) = runCatching { call() }.exceptionOrNull()

    /**
     * Makes an encrypted twin's data: the body's Gson JSON as Base64 without line breaks. The job
     * also uses it to build a recognize payload that is not a photo.
     */
    private fun payload(body: Any) = Base64.encodeToString(Gson().toJson(body).toByteArray(), Base64.NO_WRAP)

    /** Every plain call of the job, with the results an app reads. */
    private fun runJob(repository: IOCRRepository) = runBlocking {
        // The expected fraud values match InitScanParameter's defaults of 2 fps and 40 s.
        val scan = repository.initScan(InitScanBody()).body()!!
        assertEquals(InitScanParameter.Fraud(maxFps = 2, totalTimeout = 40), scan.parameter.fraud)
        val document = repository.initScanDocument(ScanDocBody(scan.scanId, "TWN_IDCard")).scanDocumentId
        val resource = repository.initScanDocumentResource(ScanDocResourceBody(scan.scanId, "Face")).scanDocumentId
        // Document and resource ids come from separate calls under one scan and must differ.
        assertNotEquals(document, resource)

        val upload = repository.uploadImage(document, UploadImageType.Fraud, photo, mapOf("index" to 3))!!
        assertEquals("Fraud", upload.imageType)
        // Gson reads numbers in an untyped map as Double, so the check goes through Number.toInt.
        assertEquals(3, (upload.info!!["index"] as Number).toInt())

        repository.finishScanDocument(FinishScanDocBody(document, mapOf("name" to "Lin", "id" to "A1"), false, null))
        // After finish, recognize is expected to return the finished details together with the
        // type given at initScanDocument.
        assertEquals(
            RecognizeResponse(mapOf("name" to "Lin", "id" to "A1"), true, "TWN_IDCard", "TWN_IDCard", ""),
            repository.recognize(document, photo)
        )
        // A payload that is not a photo gives detectCardResult false rather than an error.
        assertEquals(false, repository.recognize(document, payload("not a photo"))!!.detectCardResult)

        val confirmed = repository.confirmScan(ConfirmScanBody(scan.scanId, mapOf("name" to "Lin", "id" to "B2")))
        // A field counts as modified only when the confirmed value differs from the finished one:
        // name keeps its value, while id goes from A1 to B2.
        assertEquals(listOf(ModifiedData(false, "name", "Lin", "Lin"), ModifiedData(true, "id", "A1", "B2")), confirmed.modifiedData)
    }

    @Test
    fun onlineRepositoryRunsTheJobThroughTheServer() = runJob(OCRFrameworkMode.Online.createRepository())

    @Test
    fun offlineRepositoryRunsTheSameJobWithNoServer() {
        // With the server already stopped, the job can only pass if the offline repository makes
        // no network call.
        server.stop()
        runJob(OCRFrameworkMode.Offline.createRepository())
        assertEquals(IllegalArgumentException::class, runBlocking {
            // The offline repository rejects an unknown document id with IllegalArgumentException.
            failure { OCRFrameworkMode.Offline.createRepository().uploadImage("unknown", UploadImageType.Face, photo) }
        }!!::class)
    }

    @Test
    fun unknownIdsThrowWithTheStatusCode() = runBlocking {
        val repository = OCRFrameworkMode.Online.createRepository()
        // Plain and encrypted uploads share one message, and recognize has its own.
        // initScanDocument returns its body directly, so it surfaces Retrofit's HttpException with
        // the code.
        assertEquals("uploadImage status code is 404", failure { repository.uploadImage("unknown", UploadImageType.Recognition, photo) }!!.message)
        assertEquals("uploadImage status code is 404", failure { repository.uploadImageEncrypted("unknown", payload(UploadImageBody("unknown", photo, "Face", null))) }!!.message)
        assertEquals("Status Code is 404", failure { repository.recognize("unknown", photo) }!!.message)
        assertEquals(404, (failure { repository.initScanDocument(ScanDocBody("unknown", "Passport")) } as HttpException).code())
    }

    @Test
    fun encryptedTwinsPostTheirPayloadAndAnswerAsThePlainCalls() = runBlocking {
        val repository = OCRFrameworkMode.Online.createRepository()
        val scanId = repository.initScan(InitScanBody()).body()!!.scanId
        // Each twin takes the scanId first and the Base64 JSON of the matching plain body as
        // payload.
        val document = repository.initScanDocumentEncrypted(scanId, payload(ScanDocBody(scanId, "Passport"))).scanDocumentId
        repository.initScanDocumentResourceEncrypted(scanId, payload(ScanDocResourceBody(scanId, "Face"))).scanDocumentId
        assertEquals("Face", repository.uploadImageEncrypted(scanId, payload(UploadImageBody(document, photo, "Face", null)))!!.imageType)
        repository.finishScanDocumentEncrypted(scanId, payload(FinishScanDocBody(document, mapOf("sex" to "male"), null, null)))
        assertEquals(mapOf("sex" to "male"), repository.recognizeEncrypted(scanId, payload(RecognizeBody(document, photo, "FlatImage")))!!.details)
        assertEquals(
            listOf(ModifiedData(true, "sex", "male", "female")),
            repository.confirmScanEncrypted(scanId, payload(ConfirmScanBody(scanId, mapOf("sex" to "female")))).modifiedData
        )
    }

    @Test
    fun modelsKeepTheirDefaultsForMissingKeysAndSurviveAParcel() {
        // The JSON list arrives under confirmedFields and lands in modifiedData. The missing keys
        // are expected to come back as false and empty strings.
        val response = Gson().fromJson("""{"confirmedFields":[{"fieldName":"name"}]}""", ConfirmScanResponse::class.java)
        assertEquals(ConfirmScanResponse(listOf(ModifiedData(false, "name", "", ""))), response)
        // An empty object gives an empty list, not null.
        assertEquals(emptyList<ModifiedData>(), Gson().fromJson("{}", ConfirmScanResponse::class.java).modifiedData)

        for (value in listOf(response, ModifiedData(true, "id", "A1", "B2"), OCRFrameworkMode.Offline, OCRFrameworkMode.Online)) {
            val parcel = Parcel.obtain()
            parcel.writeParcelable(value, 0)
            // Rewinds to position 0 before reading back, then recycle returns the parcel to its
            // pool.
            parcel.setDataPosition(0)
            assertEquals(value, parcel.readParcelable(javaClass.classLoader, Parcelable::class.java))
            parcel.recycle()
        }
    }
}
