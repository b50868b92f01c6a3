/*
 * Returns the active default network, or null when there is none.
 */
package network.compat

import android.net.ConnectivityManager
import android.net.Network

fun ConnectivityManager.getActiveNetwork(): Network? {
    return this.activeNetwork
}
