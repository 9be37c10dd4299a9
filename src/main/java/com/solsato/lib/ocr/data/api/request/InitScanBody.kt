package com.solsato.lib.ocr.data.api.request

/**
 * Starts a scan; the server gives the scan id and its parameters, so the body carries no fields.
 */
class InitScanBody
