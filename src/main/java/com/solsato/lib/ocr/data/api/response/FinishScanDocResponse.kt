package com.solsato.lib.ocr.data.api.response

/**
 * The server answers a finished document with no fields.
 */
class FinishScanDocResponse
