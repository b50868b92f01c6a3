package ch.evvarix.nfcapp.profile

/**
 * Supplies the descriptors of the profiles that can be loaded.
 */
fun interface ProfileRegistryProvider {
    fun descriptors(): List<ProfileDescriptor>
}

/**
 * Finds profile descriptors by the versions a device reports.
 */
class ProfileRegistry(private val provider: ProfileRegistryProvider) {

    fun descriptors(): List<ProfileDescriptor> = provider.descriptors()

    /** The descriptor for the header and data version (DHV, DDV), or null. */
    fun find(headerVersion: Int, dataVersion: Int): ProfileDescriptor? =
        provider.descriptors().firstOrNull { it.typeCode == headerVersion && it.variantCode == dataVersion }
}

/**
 * The errors of profiles that could not be loaded: file name to message.
 */
class ErrorCodes(private val registry: ProfileRegistry) {

    private val errors = java.util.concurrent.ConcurrentHashMap<String, String>()

    fun record(profileName: String, message: String) {
        errors[profileName] = message
    }

    fun clear() {
        errors.clear()
    }

    fun getErrors(): Map<String, String> = LinkedHashMap(errors)

    /** The error of the profile for these versions, or null if it loaded (or is unknown). */
    fun describe(headerVersion: Int, dataVersion: Int): String? =
        registry.find(headerVersion, dataVersion)?.let { errors[it.name] }
}
