package ch.evvarix.nfcapp.profile

import java.io.IOException
import java.io.InputStream

/**
 * Knows which files belong to a profile: the device profile file a descriptor names and the UI
 * profile file beside it (same name, ".yaml").
 */
class ProfileRepository(private val loader: FileLoader) {

    fun deviceProfileFile(descriptor: ProfileDescriptor): String = descriptor.name

    fun uiProfileFile(profile: DeviceProfile): String = profile.id + UI_PROFILE_SUFFIX

    @Throws(IOException::class)
    fun openDeviceProfile(descriptor: ProfileDescriptor): InputStream = loader.open(descriptor.origin, deviceProfileFile(descriptor))

    @Throws(IOException::class)
    fun openUiProfile(profile: DeviceProfile): InputStream = loader.open(profile.source, uiProfileFile(profile))

    /** A file next to the profile's files (e.g. an import of a UI profile). */
    @Throws(IOException::class)
    fun openFile(profile: DeviceProfile, path: String): InputStream = loader.open(profile.source, path)

    fun exists(profile: DeviceProfile, path: String): Boolean = loader.exists(profile.source, path)

    companion object {
        const val UI_PROFILE_SUFFIX = ".yaml"
    }
}
