/*
 * Wraps the OCRService network calls for document scanning and recognition, moving each call onto
 * Dispatchers.IO so suspending callers never run the request on their own dispatcher. Almost every
 * operation comes in two forms: one takes a typed request body, and the other wraps an id and an
 * already encrypted base64 string in an EncryptBody. The init, finish and confirm methods return
 * the service result unchanged. The upload and recognize methods unwrap the HTTP response
 * themselves, returning its body on success and throwing otherwise.
 */
package com.solsato.lib.ocr.repository

import com.solsato.lib.ocr.OCRService
import com.solsato.lib.ocr.data.api.request.ConfirmScanBody
import com.solsato.lib.ocr.data.api.request.EncryptBody
import com.solsato.lib.ocr.data.api.request.FinishScanDocBody
import com.solsato.lib.ocr.data.api.request.InitScanBody
import com.solsato.lib.ocr.data.api.request.RecognizeBody
import com.solsato.lib.ocr.data.api.request.ScanDocBody
import com.solsato.lib.ocr.data.api.request.ScanDocResourceBody
import com.solsato.lib.ocr.data.api.request.UploadImageBody
import com.solsato.lib.ocr.data.api.response.UploadImageType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

class OCRRepository(private val apiService: OCRService) : IOCRRepository {
    /**
     * The service result is returned as is, so any status checking for this call is left to the
     * caller.
     */
    override suspend fun initScan(scanBody: InitScanBody) = withContext(Dispatchers.IO) {
        apiService.initScan(scanBody)
    }

    override suspend fun initScanDocument(scanDocBody: ScanDocBody) = withContext(Dispatchers.IO) {
        apiService.initScanDocument(scanDocBody)
    }

    /**
     * No encryption happens here; the caller supplies the ciphertext, and the id and string are
     * passed positionally into EncryptBody.
     */
    override suspend fun initScanDocumentEncrypted(id: String, encryptedBase64String: String) = withContext(Dispatchers.IO) {
        apiService.initScanDocumentEncrypted(
            EncryptBody(
                id,
                encryptedBase64String
            )
        )
    }

    override suspend fun initScanDocumentResource(scanDocBody: ScanDocResourceBody) = withContext(Dispatchers.IO) {
        apiService.initScanDocumentResource(scanDocBody)
    }

    override suspend fun initScanDocumentResourceEncrypted(id: String, encryptedBase64String: String) = withContext(Dispatchers.IO) {
        apiService.initScanDocumentResourceEncrypted(
            EncryptBody(
                id,
                encryptedBase64String
            )
        )
    }

    override suspend fun finishScanDocument(finishScanDocBody: FinishScanDocBody) = withContext(Dispatchers.IO) {
        apiService.finishScanDocument(finishScanDocBody)
    }

    override suspend fun finishScanDocumentEncrypted(id: String, encryptedBase64String: String) = withContext(Dispatchers.IO) {
        apiService.finishScanDocumentEncrypted(
            EncryptBody(
                id,
                encryptedBase64String
            )
        )
    }

    /**
     * The info map may be null and is forwarded unchanged alongside the image type's tag.
     */
    override suspend fun uploadImage(
        scanDocumentId: String,
        uploadImageType: UploadImageType,
        imageBase64: String,
        info: Map<String, Any>?
    ) = withContext(Dispatchers.IO) {
        // Only the type tag, the info map and the id are logged, never the base64 image data.
        Timber.d("upload image: type:${uploadImageType.tag}, info:${info}, scanDocumentId:${scanDocumentId}")
        val response = apiService.uploadImage(
            UploadImageBody(
                scanDocumentId = scanDocumentId,
                uploadImageBase64 = imageBase64,
                imageType = uploadImageType.tag,
                info = info
            )
        )
        // isSuccessful covers status codes 200 to 299. A 413 therefore throws "uploadImage status
        // code is 413", while a 204 returns a null body without throwing.
        if (response.isSuccessful) {
            response.body()
        } else {
            throw Exception("uploadImage status code is ${response.code()}")
        }
    }

    override suspend fun uploadImageEncrypted(id: String, encryptedBase64String: String) = withContext(Dispatchers.IO) {
        val response = apiService.uploadImageEncrypted(
            EncryptBody(
                id,
                encryptedBase64String
            )
        )
        if (response.isSuccessful) {
            response.body()
        } else {
            // Uses the same message as the plain upload, so a log line alone does not show which
            // variant failed.
            throw Exception("uploadImage status code is ${response.code()}")
        }
    }

    /**
     * The document type is fixed to "FlatImage", so callers cannot request any other recognition
     * type through this method.
     */
    override suspend fun recognize(scanDocumentId: String, imageBase64: String) = withContext(Dispatchers.IO) {
        val response = apiService.recognize(
            RecognizeBody(
                scanDocumentId = scanDocumentId,
                photoBase64 = imageBase64,
                documentType = "FlatImage"
            )
        )
        if (!response.isSuccessful) {
            // The error body is read into a string only for logging, and the exception that
            // follows carries just the status code.
            Timber.e("recognize status: recognize error: ${response.errorBody()?.string()}")
            throw Exception("Status Code is ${response.code()}")
        }
        // Success is checked but the body is not, so callers must handle a null result.
        response.body()
    }

    override suspend fun recognizeEncrypted(id: String, encryptedBase64String: String) = withContext(Dispatchers.IO) {
        // Fails the same way as recognize, but the logged error text does not show which variant
        // ran.
        val response = apiService.recognizeEncrypted(EncryptBody(id, encryptedBase64String))
        if (!response.isSuccessful) {
            Timber.e("recognize status: recognize error: ${response.errorBody()?.string()}")
            throw Exception("Status Code is ${response.code()}")
        }
        response.body()
    }

    override suspend fun confirmScan(confirmScanBody: ConfirmScanBody) = withContext(Dispatchers.IO) {
        // Like the init methods, this returns the raw service result without checking the status.
        apiService.confirmScan(confirmScanBody)
    }

    override suspend fun confirmScanEncrypted(id: String, encryptedBase64String: String) = withContext(Dispatchers.IO) {
        apiService.confirmScanEncrypted(
            EncryptBody(
                id,
                encryptedBase64String
            )
        )
    }
}
