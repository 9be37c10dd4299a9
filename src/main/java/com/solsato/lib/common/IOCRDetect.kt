package com.solsato.lib.common

/**
 * Handed in by the app; an NFC step calls onFinish with its data and "nfcType".
 */
interface IOCRDetect {
    val onFinish: ((Map<String, String>) -> Unit)?
}
