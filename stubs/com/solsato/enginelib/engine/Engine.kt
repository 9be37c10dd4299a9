// Stand-in for the native OCR engine (com.solsato.enginelib.engine), which no registry serves. It
// does not read documents: it takes the model files to exist and a card to lie in the ROI when the
// ROI part of the frame is not one flat colour, and it reports the frames it has seen.
package com.solsato.enginelib.engine

import android.graphics.Bitmap
import com.solsato.enginelib.model.AuthmeImg
import com.solsato.enginelib.model.ServiceROI
import java.io.File
import java.util.Base64

object AuthmeEngine {
    var reportKey: String? = null
        private set

    @JvmStatic
    fun setReportKey(key: String) {
        reportKey = key
    }
}

/**
 * The frame handling that the three services share.
 */
abstract class EngineStandIn(val modelPath: List<String>?) {
    private var initialized = false
    protected var roi: ServiceROI? = null
        private set
    private var lastFrame: Bitmap? = null
    private val statuses = mutableListOf<String>()

    /**
     * 0 when every model file exists, else -1.
     */
    protected fun open(paths: List<String>, roi: ServiceROI): Int {
        if (paths.isEmpty() || paths.any { !File(it).isFile }) return -1
        this.roi = roi
        statuses.clear()
        initialized = true
        return 0
    }

    /**
     * Whether the engine is running; the frame is kept for the debug crop.
     */
    protected fun accept(bitmap: Bitmap): Boolean {
        if (initialized) lastFrame = bitmap
        return initialized
    }

    protected fun record(status: String) {
        statuses += status
    }

    /**
     * The pixel box that the ROI covers in the frame, as left, top, right, bottom.
     */
    private fun box(bitmap: Bitmap): IntArray {
        val points = roi!!.points.take(roi!!.pointNumber)
        val left = (points.minOf { it.x } * bitmap.width).toInt().coerceIn(0, bitmap.width - 1)
        val top = (points.minOf { it.y } * bitmap.height).toInt().coerceIn(0, bitmap.height - 1)
        val right = (points.maxOf { it.x } * bitmap.width).toInt().coerceIn(left + 1, bitmap.width)
        val bottom = (points.maxOf { it.y } * bitmap.height).toInt().coerceIn(top + 1, bitmap.height)
        return intArrayOf(left, top, right, bottom)
    }

    private fun pixels(bitmap: Bitmap, box: IntArray): IntArray {
        val width = box[2] - box[0]
        val height = box[3] - box[1]
        return IntArray(width * height).also { bitmap.getPixels(it, 0, width, box[0], box[1], width, height) }
    }

    /**
     * A card lies in the ROI when the ROI part of the frame is not one flat colour.
     */
    protected fun hasCard(bitmap: Bitmap): Boolean {
        val pixels = pixels(bitmap, box(bitmap))
        return pixels.any { it != pixels[0] }
    }

    /**
     * The ROI part of the last frame, or null before the first frame.
     */
    protected fun cropLastFrame(): AuthmeImg? {
        val frame = lastFrame ?: return null
        val box = box(frame)
        val pixels = pixels(frame, box)
        val data = ByteArray(pixels.size * 3)
        pixels.forEachIndexed { i, color ->
            data[3 * i] = color.toByte()
            data[3 * i + 1] = (color shr 8).toByte()
            data[3 * i + 2] = (color shr 16).toByte()
        }
        return AuthmeImg(box[2] - box[0], box[3] - box[1], data)
    }

    /**
     * Base64 of a JSON report: how many frames were seen and the status of each.
     */
    val jsonReport: String
        get() {
            val json = statuses.joinToString(",", """{"frames":${statuses.size},"statuses":[""", "]}") { "\"$it\"" }
            return Base64.getEncoder().encodeToString(json.toByteArray())
        }

    fun stop() {
        initialized = false
    }

    fun free() {
        initialized = false
        lastFrame = null
    }
}
