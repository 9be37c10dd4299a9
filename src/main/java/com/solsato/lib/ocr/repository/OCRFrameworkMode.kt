/*
 * Picks the repository behind OCR calls. Offline yields an in-memory OfflineOCRRepository, and
 * Online yields an OCRRepository over an OCRService built from the shared api. Each
 * createRepository call returns a new instance, so offline state is not shared between calls.
 */
package com.solsato.lib.ocr.repository

import com.solsato.lib.AuthMe
import com.solsato.lib.common.FrameworkMode
import com.solsato.lib.ocr.OCRService
import kotlinx.parcelize.Parcelize

interface OCRFrameworkMode : FrameworkMode {
    @Parcelize
    object Offline : OCRFrameworkMode, FrameworkMode.Offline {
        override fun createRepository(): IOCRRepository = OfflineOCRRepository()
    }

    @Parcelize
    object Online : OCRFrameworkMode, FrameworkMode.Online {
        override fun createRepository(): IOCRRepository =
            OCRRepository(AuthMe.api.create(OCRService::class.java))
    }

    fun createRepository(): IOCRRepository
}
