/*
 * Holds a scan session in concurrent maps. initScan registers a scan id, and initScanDocument or
 * initScanDocumentResource adds a Document bound to that scan. uploadImage stores photos under the
 * document, and finishScanDocument records its details. recognize returns the stored details, and
 * confirmScan merges the details of every document in the scan to mark which fields were changed.
 * Calls must follow that order: a document call before its scan exists throws, and recognize or
 * confirmScan before finishScanDocument sees empty details.
 */
package com.solsato.lib.ocr.repository

import android.content.Context
import android.graphics.BitmapFactory
import android.util.Base64
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.solsato.lib.ocr.data.api.request.ConfirmScanBody
import com.solsato.lib.ocr.data.api.request.FinishScanDocBody
import com.solsato.lib.ocr.data.api.request.InitScanBody
import com.solsato.lib.ocr.data.api.request.RecognizeBody
import com.solsato.lib.ocr.data.api.request.ScanDocBody
import com.solsato.lib.ocr.data.api.request.ScanDocResourceBody
import com.solsato.lib.ocr.data.api.request.UploadImageBody
import com.solsato.lib.ocr.data.api.response.FinishScanDocResponse
import com.solsato.lib.ocr.data.api.response.InitScanDocResourceResponse
import com.solsato.lib.ocr.data.api.response.InitScanDocResponse
import com.solsato.lib.ocr.data.api.response.InitScanParameter
import com.solsato.lib.ocr.data.api.response.InitScanResponse
import com.solsato.lib.ocr.data.api.response.UploadImageFileResponse
import com.solsato.lib.ocr.data.api.response.UploadImageType
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import retrofit2.Response

private fun Int.toHexColor(context: Context): String {
    val color = ContextCompat.getColor(context, this)
    val rgb = color and 0xFFFFFF // Mask only RGB
    return String.format("#%06X", rgb)
}

/**
 * Answers every call in memory, with no server: scans, their documents, the images uploaded under
 * them and the details they finish with. An unknown id throws. The Encrypted twins read their
 * payload as the Base64 of the plain body's JSON, since offline holds no key.
 */
class OfflineOCRRepository : IOCRRepository {
    /**
     * Per-document state. images is keyed by the generated image id, and details, fraud and image
     * stay empty or null until finishScanDocument sets them.
     */
    private class Document(val scanId: String, val type: String) {
        val images = ConcurrentHashMap<String, UploadImageBody>()
        var details: Map<String, String> = emptyMap()
        var fraud: Boolean? = null
        var image: String? = null
    }

    /**
     * Concurrent collections let coroutines on different threads call in at once; scans and
     * documents are only ever added, never removed.
     */
    private val scans = ConcurrentHashMap.newKeySet<String>()
    private val documents = ConcurrentHashMap<String, Document>()
    private val gson = Gson()

    private fun newId() = UUID.randomUUID().toString()

    /**
     * Shared lookup for finish, upload and recognize, which turns an unknown id into an
     * IllegalArgumentException instead of a null.
     */
    private fun document(scanDocumentId: String) =
        documents[scanDocumentId] ?: throw IllegalArgumentException("Unknown scan document id: $scanDocumentId")

    /**
     * require also throws IllegalArgumentException. Each call gets a fresh UUID, so one scan can
     * hold several documents of the same type.
     */
    private fun addDocument(scanId: String, type: String): String {
        require(scanId in scans) { "Unknown scan id: $scanId" }
        return newId().also { documents[it] = Document(scanId, type) }
    }

    /**
     * reified T lets T::class.java name the body class. The bytes are read as UTF-8 text, and
     * malformed Base64 makes Base64.decode throw.
     */
    private inline fun <reified T> decode(encryptedBase64String: String): T =
        gson.fromJson(String(Base64.decode(encryptedBase64String, Base64.DEFAULT)), T::class.java)

    /**
     * Response.success makes the result look like a successful HTTP reply; the fraud parameter is
     * built from its defaults.
     */
    override suspend fun initScan(scanBody: InitScanBody): Response<InitScanResponse> {
        val scanId = newId()
        scans += scanId
        return Response.success(InitScanResponse(scanId, InitScanParameter(InitScanParameter.Fraud())))
    }

    override suspend fun initScanDocument(scanDocBody: ScanDocBody) =
        InitScanDocResponse(addDocument(scanDocBody.scanId, scanDocBody.type))

    override suspend fun initScanDocumentEncrypted(id: String, encryptedBase64String: String) =
        initScanDocument(decode(encryptedBase64String))

    override suspend fun initScanDocumentResource(scanDocBody: ScanDocResourceBody) =
        InitScanDocResourceResponse(addDocument(scanDocBody.scanId, scanDocBody.type))

    override suspend fun initScanDocumentResourceEncrypted(id: String, encryptedBase64String: String) =
        initScanDocumentResource(decode(encryptedBase64String))

    /**
     * Each call replaces the previous details, fraud and image, so the last finish for a document
     * wins.
     */
    override suspend fun finishScanDocument(finishScanDocBody: FinishScanDocBody): FinishScanDocResponse {
        document(finishScanDocBody.scanDocumentId).apply {
            details = finishScanDocBody.details
            fraud = finishScanDocBody.fraud
            image = finishScanDocBody.image
        }
        return FinishScanDocResponse()
    }

    override suspend fun finishScanDocumentEncrypted(id: String, encryptedBase64String: String) =
        finishScanDocument(decode(encryptedBase64String))

    override suspend fun uploadImage(
        scanDocumentId: String,
        uploadImageType: UploadImageType,
        imageBase64: String,
        info: Map<String, Any>?
    ): UploadImageFileResponse {
        val imageId = newId()
        // The body is stored with the tag string rather than the enum, which is the same form the
        // Encrypted path decodes.
        document(scanDocumentId).images[imageId] =
            UploadImageBody(scanDocumentId, imageBase64, uploadImageType.tag, info)
        return UploadImageFileResponse(imageId, uploadImageType.tag, info)
    }

    override suspend fun uploadImageEncrypted(id: String, encryptedBase64String: String): UploadImageFileResponse {
        val body: UploadImageBody = decode(encryptedBase64String)
        // first throws NoSuchElementException when no UploadImageType has the decoded tag.
        val type = UploadImageType.entries.first { it.tag == body.imageType }
        return uploadImage(body.scanDocumentId, type, body.uploadImageBase64, body.info)
    }

    override suspend fun recognize(scanDocumentId: String, imageBase64: String): RecognizeResponse {
        val document = document(scanDocumentId)
        // Malformed Base64 becomes an empty array instead of throwing. decodeByteArray returns
        // null for bytes it cannot read as a bitmap, so for example an empty imageBase64 yields
        // detectCardResult false, detectCardType "", and the error text.
        val bytes = runCatching { Base64.decode(imageBase64, Base64.DEFAULT) }.getOrDefault(ByteArray(0))
        val isImage = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) != null
        // Details come from finishScanDocument whether or not the photo decodes, and
        // requestCardType is always the type the document was opened with.
        return RecognizeResponse(
            details = document.details,
            detectCardResult = isImage,
            detectCardType = if (isImage) document.type else "",
            requestCardType = document.type,
            error = if (isImage) "" else "The photo is not an image"
        )
    }

    override suspend fun recognizeEncrypted(id: String, encryptedBase64String: String): RecognizeResponse {
        val body: RecognizeBody = decode(encryptedBase64String)
        return recognize(body.scanDocumentId, body.photoBase64)
    }

    override suspend fun confirmScan(confirmScanBody: ConfirmScanBody): ConfirmScanResponse {
        require(confirmScanBody.scanId in scans) { "Unknown scan id: ${confirmScanBody.scanId}" }
        // Merges the details of every document in the scan. On a duplicate key a later document
        // overrides an earlier one, and ConcurrentHashMap gives no fixed order between them.
        val finished = documents.values.filter { it.scanId == confirmScanBody.scanId }
            .fold(emptyMap<String, String>()) { all, document -> all + document.details }
        // One entry is produced per submitted field. For example, finished {name: "A"} and
        // submitted {name: "B", id: ""} give (true, name, A, B) and (false, id, "", ""), because a
        // field never finished counts as "".
        return ConfirmScanResponse(confirmScanBody.details.map { (field, value) ->
            val original = finished[field].orEmpty()
            ModifiedData(original != value, field, original, value)
        })
    }

    override suspend fun confirmScanEncrypted(id: String, encryptedBase64String: String) =
        confirmScan(decode(encryptedBase64String))
}
