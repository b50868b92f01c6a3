package configuration

/**
 * The versions a device reports in its header: the firmware (application) version, the header
 * layout version (DHV) and the data layout version (DDV). DHV and DDV select the device profile.
 */
data class DeviceVersion(
    val applicationVersion: Int,
    val headerVersion: Int,
    val dataVersion: Int
)
