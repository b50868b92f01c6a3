package ch.evvarix.nfcapp.profile

/**
 * The properties every device profile must have, because the app itself reads them: the serial
 * number, the device type and the installation location.
 */
class SpecialPurposeProperties {

    /** The type the special-purpose property of that name must have, or null for other names. */
    fun expectedType(propertyName: String): PropertyType? = EXPECTED_TYPES[propertyName]

    fun isSpecialPurpose(propertyName: String): Boolean = propertyName in EXPECTED_TYPES

    companion object {
        private val EXPECTED_TYPES = linkedMapOf(
            "DeviceMpSerialNumber" to PropertyType.SERIAL,
            "DeviceType" to PropertyType.INTEGER,
            "SetDeviceInstallationLocation" to PropertyType.STRING
        )

        @JvmStatic
        fun propertyNames(): Set<String> = EXPECTED_TYPES.keys
    }
}
