package com.solsato.lib.model.domain

import com.solsato.enginelib.engine.CardOCRService
import com.solsato.enginelib.engine.IDCardAntiFraudService
import com.solsato.enginelib.engine.MRZService
import java.io.File

/**
 * Makes the engine services over the model files in modelDir, listed in the order the flows read
 * them.
 */
class ModelFactory(private val modelDir: File) {
    fun prepareOCR() = CardOCRService(models("ocr00", "ocr01", "ocr01fb", "ocr03"))

    fun prepareAntiFraud() =
        IDCardAntiFraudService(models("ocr00", "ocr01", "ocr01fb", "idcardantifraud00", "ocr03"))

    fun prepareMRZ() = MRZService(models("ocr00", "ocr01", "ocr01fb", "ocr03"))

    private fun models(vararg names: String) = names.map { File(modelDir, it).path }
}
