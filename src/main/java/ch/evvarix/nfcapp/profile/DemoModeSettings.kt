package ch.evvarix.nfcapp.profile

/**
 * The settings of demo mode, in which the app simulates a device instead of reading one.
 */
interface DemoModeSettings {

    /**
     * A simulated device to show once the scan screen opens; the scan screen clears it after use.
     * Kept for the running process only.
     */
    var simulationRequest: SimulationRequest?
        get() = pendingSimulationRequest
        set(value) {
            pendingSimulationRequest = value
        }

    val isDemoMode: Boolean

    /** The profile demo mode simulates, or null for none. */
    val demoModeProfile: DeviceProfile?

    fun setDemoModeProfile(value: DeviceProfile?)

    /** The loaded profile of the descriptor with that id, or null. */
    fun findProfile(descriptors: List<ProfileDescriptor>, id: String?): DeviceProfile? =
        descriptors.firstOrNull { it.id == id }?.let { DeviceProfileFactory.findLoadedProfile(it.name) }

    companion object {
        @Volatile
        private var pendingSimulationRequest: SimulationRequest? = null
    }
}

/**
 * Simulate a device of the profile with these codes (DHV, DDV), powered or not.
 */
data class SimulationRequest(val typeCode: Int, val variantCode: Int, val isPowered: Boolean)
