/*
 * Declares the steps of a scan session: start a scan, open documents or resources under it, upload
 * and recognize photos, finish each document, then confirm the scan's fields. Each step has a
 * plain variant taking a request body and an Encrypted variant taking an id plus a Base64 payload.
 * OCRFrameworkMode picks the implementation: OfflineOCRRepository answers from memory, and
 * OCRRepository wraps an OCRService. Ids returned by earlier steps are passed into later ones.
 */
package com.solsato.lib.ocr.repository

import com.solsato.lib.ocr.data.api.request.ConfirmScanBody
import com.solsato.lib.ocr.data.api.request.FinishScanDocBody
import com.solsato.lib.ocr.data.api.request.InitScanBody
import com.solsato.lib.ocr.data.api.request.ScanDocBody
import com.solsato.lib.ocr.data.api.request.ScanDocResourceBody
import com.solsato.lib.ocr.data.api.response.FinishScanDocResponse
import com.solsato.lib.ocr.data.api.response.InitScanDocResourceResponse
import com.solsato.lib.ocr.data.api.response.InitScanDocResponse
import com.solsato.lib.ocr.data.api.response.InitScanResponse
import com.solsato.lib.ocr.data.api.response.UploadImageFileResponse
import com.solsato.lib.ocr.data.api.response.UploadImageType
import retrofit2.Response

interface IOCRRepository {
    /**
     * This is the only method wrapped in a Retrofit Response, so callers check its status
     * themselves; the other methods return bodies directly.
     */
    suspend fun initScan(scanBody: InitScanBody): Response<InitScanResponse>
    suspend fun initScanDocument(scanDocBody: ScanDocBody): InitScanDocResponse
    suspend fun initScanDocumentEncrypted(
        id: String,
        encryptedBase64String: String
    ): InitScanDocResponse

    suspend fun initScanDocumentResource(scanDocBody: ScanDocResourceBody): InitScanDocResourceResponse
    suspend fun initScanDocumentResourceEncrypted(
        id: String,
        encryptedBase64String: String
    ): InitScanDocResourceResponse

    suspend fun finishScanDocument(finishScanDocBody: FinishScanDocBody): FinishScanDocResponse
    suspend fun finishScanDocumentEncrypted(
        id: String,
        encryptedBase64String: String
    ): FinishScanDocResponse

    /**
     * Upload and recognize may return null, so callers must handle a missing result; info defaults
     * to null.
     */
    suspend fun uploadImage(
        scanDocumentId: String,
        uploadImageType: UploadImageType,
        imageBase64: String,
        info: Map<String, Any>? = null
    ): UploadImageFileResponse?

    suspend fun uploadImageEncrypted(
        id: String,
        encryptedBase64String: String
    ): UploadImageFileResponse?

    suspend fun recognize(
        scanDocumentId: String,
        imageBase64: String
    ): RecognizeResponse?

    suspend fun recognizeEncrypted(
        id: String,
        encryptedBase64String: String
    ): RecognizeResponse?

    suspend fun confirmScan(confirmScanBody: ConfirmScanBody): ConfirmScanResponse
    suspend fun confirmScanEncrypted(
        id: String,
        encryptedBase64String: String
    ): ConfirmScanResponse
}
