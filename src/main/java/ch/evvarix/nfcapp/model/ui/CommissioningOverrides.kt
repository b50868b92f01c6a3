/*
 * Turns a map of property names to raw string values into typed values keyed by the device
 * profile's properties. It fails fast on an unknown name or a value that doesn't parse.
 */
package ch.evvarix.nfcapp.model.ui

import ch.evvarix.nfcapp.profile.DeviceProfile
import ch.evvarix.nfcapp.profile.DeviceProperty

data class CommissioningOverrides(
    private val overrides: Map<String, String>
) {
    fun resolve(deviceProfile: DeviceProfile): Map<DeviceProperty, Any?> {
        // All names are looked up before any value is parsed, so an unknown name fails with
        // IllegalArgumentException first.
        val propertyOverrides = overrides.mapKeys { (propertyName, _) ->
            deviceProfile.getPropertyByName(propertyName)
                ?: throw IllegalArgumentException("Overrides reference unknown property '$propertyName'")
        }

        return propertyOverrides.mapValues { (property, value) ->
            try {
                property.parser.parse(value)
            } catch (e: Exception) {
                throw IllegalStateException("Invalid value '$value' to override value of '${property.name}'")
            }
        }
    }

    override fun toString() = "DalroDorCommissioningOverrides(overrides=$overrides)"
}
