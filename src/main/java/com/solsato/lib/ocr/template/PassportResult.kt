/*
 * Names the keys under which a passport's details are read and written.
 */
package com.solsato.lib.ocr.template

object PassportResult {
    /**
     * The keys of a passport's details.
     */
    enum class DataType(val key: String) {
        /**
         * Every key string equals its entry's name, so valueOf(key) finds the entry for any key
         * here.
         */
        sex("sex"),
        optionalData("optionalData"),
        documentNumberCheckDigit("documentNumberCheckDigit"),
        birthDateCheckDigit("birthDateCheckDigit"),
        expiryDateCheckDigit("expiryDateCheckDigit"),
        optionalDataCheckDigit("optionalDataCheckDigit"),
        overallCheckDigit("overallCheckDigit")
    }
}
