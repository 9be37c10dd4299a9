package com.solsato.lib.ocr

import java.util.concurrent.ConcurrentHashMap

enum class OCRImageCacheType {
    THICKNESS
}

/**
 * Base64 images kept in memory between a step's frames and its finish.
 */
object OCRImageCache {
    private val images = ConcurrentHashMap<OCRImageCacheType, String>()

    fun put(type: OCRImageCacheType, imageBase64: String) {
        images[type] = imageBase64
    }

    fun get(type: OCRImageCacheType): String? = images[type]
}
