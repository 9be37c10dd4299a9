/*
 * Declares the Retrofit interface for the OCR server. Every path has no leading slash, so Retrofit
 * resolves it against the base URL given to AuthMe.setup. Each method is suspend and sends its
 * body as Gson JSON. Methods typed Response<...> hand back the raw HTTP answer, so the caller
 * reads the status and body itself. The rest return the parsed body directly, so Retrofit throws
 * HttpException on a non-2xx status.
 */
package com.solsato.lib.ocr

import com.solsato.lib.ocr.data.api.request.ConfirmScanBody
import com.solsato.lib.ocr.data.api.request.EncryptBody
import com.solsato.lib.ocr.data.api.request.FinishScanDocBody
import com.solsato.lib.ocr.data.api.request.InitScanBody
import com.solsato.lib.ocr.data.api.request.RecognizeBody
import com.solsato.lib.ocr.data.api.request.ScanDocBody
import com.solsato.lib.ocr.data.api.request.ScanDocResourceBody
import com.solsato.lib.ocr.data.api.request.UploadImageBody
import com.solsato.lib.ocr.data.api.response.FinishScanDocResponse
import com.solsato.lib.ocr.data.api.response.InitScanDocResourceResponse
import com.solsato.lib.ocr.data.api.response.InitScanDocResponse
import com.solsato.lib.ocr.data.api.response.InitScanResponse
import com.solsato.lib.ocr.data.api.response.UploadImageFileResponse
import com.solsato.lib.ocr.repository.ConfirmScanResponse
import com.solsato.lib.ocr.repository.RecognizeResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The OCR server's API: one POST a repository call. Each Encrypted twin posts an EncryptBody to its
 * own path.
 */
interface OCRService {
    /**
     * The first call of a job: the scanId it returns keys the document, resource and confirm calls
     * that follow.
     */
    @POST("ocr/scan")
    suspend fun initScan(@Body body: InitScanBody): Response<InitScanResponse>

    /**
     * Returns the body itself, so an unknown scanId surfaces as retrofit2.HttpException carrying
     * the status code, which the repository test expects to be 404.
     */
    @POST("ocr/scan-document")
    suspend fun initScanDocument(@Body body: ScanDocBody): InitScanDocResponse

    @POST("ocr/scan-document/encrypted")
    suspend fun initScanDocumentEncrypted(@Body body: EncryptBody): InitScanDocResponse

    @POST("ocr/scan-document-resource")
    suspend fun initScanDocumentResource(@Body body: ScanDocResourceBody): InitScanDocResourceResponse

    @POST("ocr/scan-document-resource/encrypted")
    suspend fun initScanDocumentResourceEncrypted(@Body body: EncryptBody): InitScanDocResourceResponse

    @POST("ocr/scan-document/finish")
    suspend fun finishScanDocument(@Body body: FinishScanDocBody): FinishScanDocResponse

    @POST("ocr/scan-document/finish/encrypted")
    suspend fun finishScanDocumentEncrypted(@Body body: EncryptBody): FinishScanDocResponse

    /**
     * Wrapped in Response so the repository sees the status; the tests expect a failure to read
     * "uploadImage status code is 404" for plain and encrypted alike.
     */
    @POST("ocr/image")
    suspend fun uploadImage(@Body body: UploadImageBody): Response<UploadImageFileResponse>

    @POST("ocr/image/encrypted")
    suspend fun uploadImageEncrypted(@Body body: EncryptBody): Response<UploadImageFileResponse>

    /**
     * The tests expect a failed recognize to read "Status Code is 404", a different wording from
     * uploadImage.
     */
    @POST("ocr/recognize")
    suspend fun recognize(@Body body: RecognizeBody): Response<RecognizeResponse>

    @POST("ocr/recognize/encrypted")
    suspend fun recognizeEncrypted(@Body body: EncryptBody): Response<RecognizeResponse>

    /**
     * confirm is keyed by scanId, not by a document id, and answers with the fields the server
     * compared.
     */
    @POST("ocr/confirm")
    suspend fun confirmScan(@Body body: ConfirmScanBody): ConfirmScanResponse

    @POST("ocr/confirm/encrypted")
    suspend fun confirmScanEncrypted(@Body body: EncryptBody): ConfirmScanResponse
}
