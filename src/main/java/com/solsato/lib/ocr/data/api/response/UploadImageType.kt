/*
 * Kinds of uploaded image; tag is the string posted as imageType.
 */
package com.solsato.lib.ocr.data.api.response

enum class UploadImageType(val tag: String) {
    Recognition("Recognition"),
    Face("Face"),
    Fraud("Fraud"),
    AttachImage("AttachImage")
}
