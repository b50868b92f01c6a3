/*
 * Builds NetworkRequest objects from capability and transport arrays and answers membership checks
 * for single codes. The compat properties use these checks to rebuild the arrays on older Android
 * versions.
 */
package network.compat

import android.net.NetworkRequest
import androidx.work.Logger

@Suppress("DEPRECATION")
object NetworkRequestHelper {
    /**
     * Wraps the built request, so networkRequest on the result never casts a wrong type.
     */
    fun createCompat(capabilities: IntArray, transports: IntArray): NetworkRequestCompat {
        return NetworkRequestCompat(buildNetworkRequest(capabilities, transports))
    }

    @JvmStatic
    fun buildNetworkRequest(
            capabilities: IntArray,
            transports: IntArray
    ): NetworkRequest {

        var builder = NetworkRequest.Builder()

        // Capabilities are added one at a time, so a rejected code is logged and skipped while the
        // rest are still added.
        for (capability in capabilities) {
            try {
                builder.addCapability(capability)
            } catch (e: java.lang.IllegalArgumentException) { // unsupported capability
                Logger.get()
                        .warning(NetworkRequestCompat.tag, "Ignoring adding capability '$capability'", e)
            }
        }
        // Transports have no such guard: an invalid transport throws and no request is built.
        for (transport in transports) {
            builder.addTransportType(transport)
        }

        return builder.build()
    }

    fun hasCapability(request: NetworkRequest, capability: Int): Boolean {
        return request.hasCapability(capability)
    }

    fun hasTransport(request: NetworkRequest, transport: Int): Boolean {
        return request.hasTransport(transport)
    }

}
