// Stand-in for the SDK's common crypto module (com.solsato.common), which no registry serves:
// AES-GCM under the SHA-256 of the key.
package com.solsato.common

import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

class AuthMeCrypt {
    /**
     * Base64 of the 12-byte IV followed by the ciphertext and its tag.
     */
    fun encrypt(key: String, bytes: ByteArray): String {
        val secret = SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.toByteArray()), "AES")
        val iv = ByteArray(12).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, secret, GCMParameterSpec(128, iv))
        return Base64.getEncoder().encodeToString(iv + cipher.doFinal(bytes))
    }

    companion object {
        /**
         * Whether the OCR reports travel encrypted; off unless the app turns it on.
         */
        @JvmStatic
        var ocrShouldEncrypt = false
    }
}
