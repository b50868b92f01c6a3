package ch.evvarix.nfcapp.profile

/**
 * The device profiles shipped with the app (in the assets' profiles folder).
 */
interface IntegratedProfiles {
    val profileDescriptors: List<ProfileDescriptor>

    /** The profiles demo mode can simulate. */
    val demoModeProfileDescriptors: List<ProfileDescriptor>
        get() = profileDescriptors
}
