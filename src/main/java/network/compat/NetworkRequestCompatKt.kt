/*
 * Gives a NetworkRequest's capabilities and transport types as int arrays on every API level. From
 * Android 12 (S) the arrays are read through NetworkRequestAccessor. Below that, a fixed list of
 * known codes is tested one by one with NetworkRequestHelper, and the codes the request has are
 * kept. On older versions the result can only hold codes from these lists, in list order, and is
 * empty when none match.
 */
package network.compat

import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build

/**
 * For example, a request with INTERNET and NOT_METERED gives INTERNET first and NOT_METERED second
 * on older versions, because the filter keeps list order, not the order in which they were added.
 */
val NetworkRequest.capabilitiesCompat: IntArray
    get() {
        // On S and above the request reports its own array, so codes missing from the probe list
        // are included too.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            NetworkRequestAccessor.getCapabilities(this)
        } else {
            // Probe the request for each known capability code
            intArrayOf(
                NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL,
                NetworkCapabilities.NET_CAPABILITY_CBS,
                NetworkCapabilities.NET_CAPABILITY_DUN,
                NetworkCapabilities.NET_CAPABILITY_EIMS,
                NetworkCapabilities.NET_CAPABILITY_ENTERPRISE,
                NetworkCapabilities.NET_CAPABILITY_FOREGROUND,
                NetworkCapabilities.NET_CAPABILITY_FOTA,
                NetworkCapabilities.NET_CAPABILITY_HEAD_UNIT,
                NetworkCapabilities.NET_CAPABILITY_IA,
                NetworkCapabilities.NET_CAPABILITY_IMS,
                NetworkCapabilities.NET_CAPABILITY_INTERNET,
                NetworkCapabilities.NET_CAPABILITY_MCX,
                NetworkCapabilities.NET_CAPABILITY_MMS,
                NetworkCapabilities.NET_CAPABILITY_MMTEL,
                NetworkCapabilities.NET_CAPABILITY_NOT_CONGESTED,
                NetworkCapabilities.NET_CAPABILITY_NOT_METERED,
                NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED,
                NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING,
                NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED,
                NetworkCapabilities.NET_CAPABILITY_NOT_VPN,
                NetworkCapabilities.NET_CAPABILITY_PRIORITIZE_BANDWIDTH,
                NetworkCapabilities.NET_CAPABILITY_PRIORITIZE_LATENCY,
                NetworkCapabilities.NET_CAPABILITY_RCS,
                NetworkCapabilities.NET_CAPABILITY_SUPL,
                NetworkCapabilities.NET_CAPABILITY_TEMPORARILY_NOT_METERED,
                NetworkCapabilities.NET_CAPABILITY_TRUSTED,
                NetworkCapabilities.NET_CAPABILITY_VALIDATED,
                NetworkCapabilities.NET_CAPABILITY_WIFI_P2P,
                NetworkCapabilities.NET_CAPABILITY_XCAP
            ).filter { code ->
                NetworkRequestHelper.hasCapability(this, code)
            }.toIntArray()
        }
    }

/**
 * Same scheme as capabilitiesCompat, but for transports: a request limited to Wi-Fi gives just
 * TRANSPORT_WIFI on either path.
 */
val NetworkRequest.transportTypesCompat: IntArray
    get() {
        // Below S, each listed transport is checked with hasTransport.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            NetworkRequestAccessor.getTransportTypes(this)
        } else {
            // Probe the request for each known transport type code
            intArrayOf(
                NetworkCapabilities.TRANSPORT_BLUETOOTH,
                NetworkCapabilities.TRANSPORT_CELLULAR,
                NetworkCapabilities.TRANSPORT_ETHERNET,
                NetworkCapabilities.TRANSPORT_LOWPAN,
                NetworkCapabilities.TRANSPORT_THREAD,
                NetworkCapabilities.TRANSPORT_USB,
                NetworkCapabilities.TRANSPORT_VPN,
                NetworkCapabilities.TRANSPORT_WIFI,
                NetworkCapabilities.TRANSPORT_WIFI_AWARE
            ).filter { code ->
                NetworkRequestHelper.hasTransport(this,
                    code
                )
            }.toIntArray()
        }
    }
