package releasecode

import ch.evvarix.nfcapp.application.ApplicationPreferences
import ch.evvarix.nfcapp.profile.DeviceProfileFactory
import configuration.DeviceConfiguration2
import model.ReleaseCode

/**
 * Tells whether the user's stored release codes release a device configuration: a configuration
 * is released when one stored code is valid (status OK, so well formed and not expired) and its
 * module is one of the release code modules of the configuration's UI profile. The codes are read
 * from the preferences on every call, so codes added or removed take effect at once.
 */
class ReleaseCodeRegistry(
    private val preferences: ApplicationPreferences,
    private val deviceProfileFactory: DeviceProfileFactory
) {

    fun isReleaseCodeValid(configuration: DeviceConfiguration2): Boolean {
        val modules = deviceProfileFactory.getUiProfile(configuration.deviceProfile).releaseCodeModules
        return preferences.releaseCodes.any {
            it.status == ReleaseCode.ReleaseCodeStatus.OK && modules.contains(it.module)
        }
    }

    /** The same check as [isReleaseCodeValid]. */
    fun isReleased(configuration: DeviceConfiguration2): Boolean = isReleaseCodeValid(configuration)

    /** The same check as [isReleaseCodeValid]. */
    fun hasValidReleaseCode(configuration: DeviceConfiguration2): Boolean = isReleaseCodeValid(configuration)
}
