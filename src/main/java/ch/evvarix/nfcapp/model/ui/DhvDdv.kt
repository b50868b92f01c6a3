/*
 * Builds the version pair from the JSON keys "dhv" and "ddv", from a device profile or from a
 * device version, and sorts pairs with a comparator.
 */
package ch.evvarix.nfcapp.model.ui

import ch.evvarix.nfcapp.profile.DeviceProfile
import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import configuration.DeviceVersion

/**
 * The header and data version pair (DHV, DDV) that tells which profile a device needs.
 */
data class DhvDdv @JsonCreator constructor(
    @JsonProperty("dhv") val dhv: Int,
    @JsonProperty("ddv") val ddv: Int
) {
    constructor(profile: DeviceProfile) : this(profile.headerVersion, profile.dataVersion)

    constructor(version: DeviceVersion) : this(version.headerVersion, version.dataVersion)

    /**
     * DHV prints in decimal and DDV in hex, so dhv 3 with ddv 26 gives "DHV 3 DDV 1A".
     */
    override fun toString(): String = String.format("DHV %d DDV %X", dhv, ddv)

    companion object {
        // Sorts by DHV first, and DDV only breaks ties, so (2, 9) comes before (3, 1).
        @JvmStatic
        fun versionComparator(): Comparator<DhvDdv> = compareBy<DhvDdv> { it.dhv }.thenBy { it.ddv }
    }
}
