/*
 * Thin wrappers over ConnectivityManager and NetworkCapabilities. A member takes precedence over
 * an extension with the same signature, so each inner call goes to the platform method.
 */
package network.compat

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

fun ConnectivityManager.getNetworkCapabilities(network: Network?): NetworkCapabilities? {
    return this.getNetworkCapabilities(network)
}

fun NetworkCapabilities.hasNetworkCapability(capability: Int): Boolean {
    return this.hasCapability(capability)
}

fun ConnectivityManager.unregisterCallback(networkCallback: ConnectivityManager.NetworkCallback) {
    this.unregisterNetworkCallback(networkCallback)
}
