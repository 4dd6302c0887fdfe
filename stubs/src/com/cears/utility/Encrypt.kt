// Stand-in for com.cears.utility.Encrypt (not served by any registry): AES/CBC with a key derived (SHA-256)
// from the key string and a random IV; shared by the app and the API server stand-in.
package com.cears.utility

import com.google.gson.Gson
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class Encrypt(key: String = "comtalroraleaderboard") {
    private val secret = SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.toByteArray()), "AES")

    fun encrypt(map: Map<String, Any?>): EncryptedData = encrypt(Gson().toJson(map))

    fun encrypt(text: String): EncryptedData {
        val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding").apply { init(Cipher.ENCRYPT_MODE, secret, IvParameterSpec(iv)) }
        val b64 = Base64.getEncoder()
        return EncryptedData(b64.encodeToString(iv), b64.encodeToString(cipher.doFinal(text.toByteArray())))
    }

    fun decrypt(data: EncryptedData): String {
        val b64 = Base64.getDecoder()
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            .apply { init(Cipher.DECRYPT_MODE, secret, IvParameterSpec(b64.decode(data.iv))) }
        return String(cipher.doFinal(b64.decode(data.value)))
    }
}
