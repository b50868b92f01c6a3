package ch.evvarix.nfcapp.cloud.impl

import android.content.Context
import androidx.annotation.RawRes
import java.security.KeyStore

/**
 * Loads the key store the app trusts the cloud's certificates with from a raw resource.
 */
class CloudService(private val context: Context) {

    /**
     * The PKCS12 store in the raw resource [resId], or null when it cannot be read.
     */
    fun createKeyStore(@RawRes resId: Int): KeyStore? = try {
        context.resources.openRawResource(resId).use { input ->
            KeyStore.getInstance(KEY_STORE_TYPE).apply { load(input, KEY_STORE_PASSWORD.toCharArray()) }
        }
    } catch (e: Exception) {
        null
    }

    private companion object {
        const val KEY_STORE_TYPE = "PKCS12"
        const val KEY_STORE_PASSWORD = "changeit"
    }
}
