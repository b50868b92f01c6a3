package ch.evvarix.nfcapp.profile

/**
 * Decides which profiles are offered.
 */
fun interface ProfileFilter {
    fun accepts(descriptor: ProfileDescriptor): Boolean

    companion object {
        /** Built-in profiles always; external ones while the user has them switched on. */
        @JvmStatic
        fun bySettings(fileReader: ProfileFileReader): ProfileFilter = ProfileFilter { descriptor ->
            descriptor.origin == DeviceProfile.ProfileOrigin.BUILT_IN || fileReader.isExternalProfilesEnabled
        }
    }
}
