/*
 * Reads the capability and transport arrays from a NetworkRequest directly.
 */
package network.compat

import android.net.NetworkRequest

internal object NetworkRequestAccessor {
    fun getCapabilities(request: NetworkRequest): IntArray = request.capabilities

    fun getTransportTypes(request: NetworkRequest): IntArray = request.transportTypes
}
