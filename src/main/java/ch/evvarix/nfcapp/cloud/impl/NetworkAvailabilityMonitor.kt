/*
 * Tracks whether an internet-capable network is available and announces changes on the Otto bus.
 * start registers a ConnectivityManager callback limited to networks with the INTERNET capability.
 * Its onAvailable and onLost calls go through onNetworkChanged into updateConnected.
 * updateConnected stores the flag that isAvailable reads and posts a NetworkAvailableEvent only
 * when that value flips. Until start is called and a first callback arrives, isAvailable returns
 * false.
 */
package ch.evvarix.nfcapp.cloud.impl

import android.content.Context
import android.net.ConnectivityManager
import android.net.ConnectivityManager.NetworkCallback
import android.net.Network
import android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET
import android.net.NetworkRequest
import ch.evvarix.nfcapp.cloud.CloudAvailability
import ch.evvarix.nfcapp.cloud.NetworkAvailableEvent
import ch.ergon.android.util.Logger2
import com.squareup.otto.Bus

class NetworkAvailabilityMonitor(
    private val connectivityManager: ConnectivityManager,
    private val eventBus: Bus
) : CloudAvailability {

    /**
     * Starts as false, so the first onAvailable after start always posts an event.
     */
    private var connected: Boolean = false

    private fun updateConnected(isConnected: Boolean) {
        val wasConnected = connected
        connected = isConnected
        logger.debug("isConnected==$isConnected")

        // Repeated reports of the same state post nothing; for example, a second network becoming
        // available while already connected.
        if (isConnected != wasConnected) {
            logger.debug("Posting NetworkAvailableEvent")
            eventBus.post(NetworkAvailableEvent(isConnected))
        }
    }

    private fun registerNetworkCallback() {
        val request: NetworkRequest = NetworkRequest.Builder()
            .addCapability(NET_CAPABILITY_INTERNET)
            .build()

        connectivityManager.registerNetworkCallback(request, object : NetworkCallback() {
            override fun onAvailable(network: Network) {
                logger.debug("Connected to network $network")
                onNetworkChanged(network, true)
            }

            override fun onLost(network: Network) {
                logger.debug("Lost connection to network $network")
                onNetworkChanged(network, false)
            }
        })
    }

    override fun start(context: Context) = registerNetworkCallback()

    override fun isAvailable() = connected

    fun onNetworkChanged(network: Network, isAvailable: Boolean) {
        if (isAvailable) {
            updateConnected(true)
        } else {
            // Losing one network does not have to mean being offline, so the network still active
            // is checked for internet capability.
            val activeNetwork: Network? = connectivityManager.activeNetwork
            val hasInternet = when {
                // If no network is active, or the lost network is still reported as the active
                // one, the device counts as offline.
                activeNetwork == null ||
                activeNetwork == network -> false
                else -> connectivityManager
                    .getNetworkCapabilities(activeNetwork)
                    ?.hasCapability(NET_CAPABILITY_INTERNET) ?: false
            }

            if (activeNetwork != null && activeNetwork != network) {
                logger.debug("Active network ${activeNetwork}: hasCapability(NET_CAPABILITY_INTERNET)==$hasInternet")
            }

            updateConnected(hasInternet)
        }
    }

    companion object {
        private val logger = Logger2.LogTag(NetworkAvailabilityMonitor::class.java)
    }
}
