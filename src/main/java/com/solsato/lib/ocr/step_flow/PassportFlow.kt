/*
 * Finishes a passport MRZ scan by rewriting the reported details. It maps the sex code to a word,
 * drops the check-digit keys and drops empty optional data, then hands the result to the base
 * finish.
 */
package com.solsato.lib.ocr.step_flow

import com.solsato.lib.model.domain.ModelFactory
import com.solsato.lib.ocr.flow.ImageAnalyzer
import com.solsato.lib.ocr.repository.IOCRRepository
import com.solsato.lib.ocr.template.Card
import com.solsato.lib.ocr.template.PassportResult
import com.solsato.lib.ocr.template.ScanType

class PassportFlow(
    repository: IOCRRepository,
    modelFactory: ModelFactory,
    analyzer: ImageAnalyzer
) : BaseMRZStepFlow(repository, modelFactory, analyzer) {

    override val cardType: Card.OCRRequestType =
        Card.OCRRequestType.Passport
    override val scanType: ScanType = ScanType.Passport

    /**
     * These check-digit keys are filtered out of the reported result. Each finish also drops the
     * optional data key when that data is empty.
     */
    private val keysToRemove: List<String> = listOf(
        PassportResult.DataType.documentNumberCheckDigit.key,
        PassportResult.DataType.birthDateCheckDigit.key,
        PassportResult.DataType.expiryDateCheckDigit.key,
        PassportResult.DataType.optionalDataCheckDigit.key,
        PassportResult.DataType.overallCheckDigit.key
    )

    override suspend fun finish(
        fraud: Boolean?,
        details: Map<String, String>,
        bitmapBase64: String?
    ) {
        val sex = details[PassportResult.DataType.sex.key]

        val optionalKey = PassportResult.DataType.optionalData.key
        val optionalData = details[optionalKey].orEmpty()

        // Missing or empty optional data removes its key as well. For example, "" removes six
        // keys, while "AB12" keeps the optional data and removes five.
        val removedKeys = if (optionalData.isEmpty()) {
            keysToRemove + optionalKey
        } else keysToRemove

        val newResult = details.toMutableMap().apply {
            // The sex key is always written, even when absent: "M" becomes male, "F" becomes
            // female, and null or any other code becomes unknown. It is not a removed key, so it
            // survives filtering.
            this[PassportResult.DataType.sex.key] = when (sex) {
                "M" -> "male"
                "F" -> "female"
                else -> "unknown"
            }
        }.filterKeys { it !in removedKeys }
        // The details map itself stays unchanged. Only the filtered copy is passed on, with fraud
        // and the image as received.
        super.finish(fraud, newResult, bitmapBase64)
    }
}
