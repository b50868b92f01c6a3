/*
 * Checks that the device configuration's profile holds a subprofile matching an expected profile
 * string, and throws MismatchException when none matches or its major version differs.
 */
package ch.evvarix.nfcapp.cloud.impl

import ch.evvarix.nfcapp.profile.DataProfileId
import configuration.DeviceConfiguration2
import app.device.config.DeviceException

class ProfileConfigurationValidator(private val configuration: DeviceConfiguration2) {

    private fun findSubprofile(siteModelSubprofile: DataProfileId): DataProfileId? {
        // Matching is by id alone; versions are compared afterwards.
        return configuration.profile.subprofiles.find { sub -> sub.id == siteModelSubprofile.id }
    }

    fun validate(expectedDeviceProfile: String) {
        val siteModelSubprofile = DataProfileId.parse(expectedDeviceProfile)

        val current = findSubprofile(siteModelSubprofile)

        if (current == null) {
            throw DeviceException.MismatchException(expectedDeviceProfile, "unknown profile")
        }

        // Only major versions are compared: an expected major 2 passes against a current major 2
        // whatever the other version parts are, while a current major 3 fails with the current
        // profile's cloud representation.
        if (siteModelSubprofile.majorVersion != current.majorVersion) {
            throw  DeviceException.MismatchException(expectedDeviceProfile, current.cloudRepresentation)
        }
    }
}
