/*
 * Carries a value that must be null or a NetworkRequest. networkRequest casts it back, and any
 * other type throws ClassCastException; tag is the log tag with the WorkManager prefix.
 */
package network.compat

import android.net.NetworkRequest
import androidx.work.Logger

data class NetworkRequestCompat(private val wrapped: Any? = null) {
    companion object {
        private val TAG: String = Logger.tagWithPrefix("NetworkRequestCompat")
        val tag
            get() = TAG
    }

    val networkRequest: NetworkRequest?
        get() {
            return wrapped as NetworkRequest?
        }
}
