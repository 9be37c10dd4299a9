// Stand-in for the OCR server, which can't be had here: a small HTTP server on 127.0.0.1 that
// answers OCRService's paths by calling an OfflineOCRRepository, with 404 for an unknown id.
package com.solsato.server

import com.google.gson.Gson
import com.solsato.lib.ocr.data.api.request.ConfirmScanBody
import com.solsato.lib.ocr.data.api.request.EncryptBody
import com.solsato.lib.ocr.data.api.request.FinishScanDocBody
import com.solsato.lib.ocr.data.api.request.InitScanBody
import com.solsato.lib.ocr.data.api.request.RecognizeBody
import com.solsato.lib.ocr.data.api.request.ScanDocBody
import com.solsato.lib.ocr.data.api.request.ScanDocResourceBody
import com.solsato.lib.ocr.data.api.request.UploadImageBody
import com.solsato.lib.ocr.data.api.response.UploadImageType
import com.solsato.lib.ocr.repository.IOCRRepository
import com.solsato.lib.ocr.repository.OfflineOCRRepository
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking

class OCRServerStandIn(port: Int, private val repository: IOCRRepository = OfflineOCRRepository()) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val gson = Gson()

    /**
     * The base URL to give AuthMe.setup.
     */
    val url get() = "http://127.0.0.1:${server.address.port}/"

    init {
        route<InitScanBody>("ocr/scan") { repository.initScan(it).body() }
        route<ScanDocBody>("ocr/scan-document") { repository.initScanDocument(it) }
        route<ScanDocResourceBody>("ocr/scan-document-resource") { repository.initScanDocumentResource(it) }
        route<FinishScanDocBody>("ocr/scan-document/finish") { repository.finishScanDocument(it) }
        route<UploadImageBody>("ocr/image") {
            val type = UploadImageType.entries.first { type -> type.tag == it.imageType }
            repository.uploadImage(it.scanDocumentId, type, it.uploadImageBase64, it.info)
        }
        route<RecognizeBody>("ocr/recognize") { repository.recognize(it.scanDocumentId, it.photoBase64) }
        route<ConfirmScanBody>("ocr/confirm") { repository.confirmScan(it) }
        route<EncryptBody>("ocr/scan-document/encrypted") { repository.initScanDocumentEncrypted(it.id, it.data) }
        route<EncryptBody>("ocr/scan-document-resource/encrypted") {
            repository.initScanDocumentResourceEncrypted(it.id, it.data)
        }
        route<EncryptBody>("ocr/scan-document/finish/encrypted") { repository.finishScanDocumentEncrypted(it.id, it.data) }
        route<EncryptBody>("ocr/image/encrypted") { repository.uploadImageEncrypted(it.id, it.data) }
        route<EncryptBody>("ocr/recognize/encrypted") { repository.recognizeEncrypted(it.id, it.data) }
        route<EncryptBody>("ocr/confirm/encrypted") { repository.confirmScanEncrypted(it.id, it.data) }
    }

    /**
     * Answers POST /path: the JSON body as T goes to call, and its answer goes back as JSON.
     */
    private inline fun <reified T> route(path: String, crossinline call: suspend (T) -> Any?) {
        server.createContext("/$path") { exchange ->
            val (status, answer) = try {
                val body = gson.fromJson(exchange.requestBody.reader().readText(), T::class.java)
                200 to gson.toJson(runBlocking { call(body) })
            } catch (e: IllegalArgumentException) {
                404 to gson.toJson(mapOf("error" to e.message))
            }
            val bytes = answer.toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
    }

    fun start() = server.start()

    fun stop() = server.stop(0)
}
