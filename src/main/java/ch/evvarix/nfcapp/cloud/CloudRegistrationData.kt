/*
 * Bundles a data profile id with software module name-to-version pairs, built either from a
 * brokered slave or from a device configuration.
 */
package ch.evvarix.nfcapp.cloud

import androidx.annotation.Keep
import ch.evvarix.nfcapp.profile.BrokeredSlave
import ch.evvarix.nfcapp.profile.DataProfileId
import configuration.DeviceConfiguration2 as DeviceConfiguration

@Keep
data class CloudRegistrationData(
    val dataProfileId: DataProfileId,
    val softwareModuleVersions: Map<String, String>
) {
    companion object {
        /**
         * A brokered slave contributes only its data profile id, and its version map is always
         * empty.
         */
        @JvmStatic
        fun fromBrokeredSlave(brokeredSlave: BrokeredSlave): CloudRegistrationData = CloudRegistrationData(
            brokeredSlave.dataProfileId,
            mapOf()
        )

        /**
         * Each property with a software module name contributes its string value, and an empty
         * value becomes "N/A". Properties without a name or without a value are skipped, and a
         * repeated name keeps the last value.
         */
        @JvmStatic
        fun fromConfiguration(configuration: DeviceConfiguration): CloudRegistrationData = CloudRegistrationData(
            configuration.profile.dataProfileId,
            configuration.profile.properties
                .mapNotNull { property ->
                    property.getSoftwareModuleName()?.let { label ->
                        configuration.getPropertyValue<String>(property)
                            ?.ifEmpty { "N/A" }
                            ?.let { value -> label to value }
                    }
                }.toMap()
        )
    }
}
