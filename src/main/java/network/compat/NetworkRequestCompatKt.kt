package network.compat

import android.net.NetworkRequest
import android.os.Build

val NetworkRequest.capabilitiesCompat: IntArray
    get() {
        // Below Android 12 there is no array getter, so the result holds only codes from the list
        // below, in list order rather than sorted.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            NetworkRequestAccessor.getCapabilities(this)
        } else {
            // Probe the request for each known capability code
            intArrayOf(
                17, 5, 2, 10, 29, 19, 3, 32, 7, 4, 12, 23, 0, 33, 20, 11, 13, 18, 21, 15, 35, 34, 8, 1, 25, 14,
                16, 6, 9
            ).filter { code ->
                NetworkRequestHelper.hasCapability(this, code)
            }.toIntArray()
        }
    }

val NetworkRequest.transportTypesCompat: IntArray
    get() {
        // Same fallback for transports: types missing from the list are silently omitted.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            NetworkRequestAccessor.getTransportTypes(this)
        } else {
            // Probe the request for each known transport type code
            intArrayOf(2, 0, 3, 6, 9, 8, 4, 1, 5).filter { code ->
                NetworkRequestHelper.hasTransport(this,
                    code
                )
            }.toIntArray()
        }
    }
