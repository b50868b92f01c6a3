package ch.evvarix.nfcapp.profile

import android.content.Context
import app.device.config.DeviceException
import ch.ergon.android.util.Logger2
import ch.ergon.android.util.saf.SafTools
import ch.evvarix.nfcapp.model.ui.DhvDdv
import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.evvarix.nfcapp.profile.DeviceProfile.ProfileOrigin
import ch.evvarix.nfcapp.profile.validation.ProfileReferenceResolver
import ch.evvarix.nfcapp.profile.validation.ProfileValidator
import configuration.DeviceVersion
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

/**
 * Loads the device profiles (built-in ones, and external ones when switched on), validates each
 * and keeps those that pass; a profile that fails is refused with its validation message. Gives
 * the profile for a device's versions and the UI profile of a device profile.
 */
class DeviceProfileFactory(
    private val context: Context,
    private val uiReader: UiProfileReader,
    private val profileValidator: ProfileValidator,
    private val codeCatalog: ErrorCodes,
    private val fileReader: ProfileFileReader,
    private val filter: ProfileFilter,
    private val profileIndex: IntegratedProfiles,
    private val safTools: SafTools,
    private val profileBuilder: ProfileBuilder,
    private val loader: FileLoader,
    private val repo: ProfileRepository
) : ProfileReferenceResolver {

    private val descriptors = mutableListOf<ProfileDescriptor>()
    private val offered = mutableListOf<ProfileDescriptor>()
    private val profiles = LinkedHashMap<String, DeviceProfile>()
    private val uiProfiles = HashMap<DeviceProfile, UiProfile>()
    private var indexed = false

    /**
     * Reads and validates every offered profile, unless that was done before and no reload is
     * forced.
     */
    @Synchronized
    fun indexProfiles(forceReload: Boolean) {
        if (indexed && !forceReload) return
        descriptors.clear()
        profiles.clear()
        uiProfiles.clear()
        codeCatalog.clear()
        offered.clear()
        offered.addAll(
            (profileIndex.profileDescriptors + ProfileLoader(context, fileReader, safTools).listExternal()).filter { filter.accepts(it) }
        )
        for (descriptor in offered) {
            try {
                val profile = loadAndValidate(descriptor)
                descriptors.add(descriptor)
                profiles[descriptor.name] = profile
                LOADED[descriptor.name] = profile
            } catch (e: ConfigurationException) {
                codeCatalog.record(descriptor.name, e.message ?: e.toString())
                LOG.error(e, "Profile %s refused", descriptor.name)
            }
        }
        indexed = true
    }

    fun loadProfiles() {
        indexProfiles(false)
    }

    fun reloadProfiles() {
        indexProfiles(true)
    }

    /** Same as [reloadProfiles]. */
    fun refresh() {
        reloadProfiles()
    }

    /** The profiles that loaded. */
    @Synchronized
    fun listProfiles(): List<ProfileDescriptor> {
        loadProfiles()
        return descriptors.toList()
    }

    /** Profile file name to the message of its failed validation. */
    fun getValidationErrors(): Map<String, String> = codeCatalog.getErrors()

    /**
     * The profile for the type code (DHV) and variant code (DDV).
     *
     * @throws ConfigurationException if there is none, or it failed validation (with that message)
     */
    @Synchronized
    @Throws(ConfigurationException::class)
    fun getProfile(typeCode: Int, variantCode: Int): DeviceProfile {
        loadProfiles()
        descriptors.firstOrNull { it.typeCode == typeCode && it.variantCode == variantCode }?.let {
            return profiles.getValue(it.name)
        }
        val refused = offered.firstOrNull { it.typeCode == typeCode && it.variantCode == variantCode }
        val error = refused?.let { codeCatalog.getErrors()[it.name] }
        throw ConfigurationException(
            error ?: String.format("No device profile for DHV %d DDV %X", typeCode, variantCode)
        )
    }

    /**
     * The profile for a device's versions.
     *
     * @throws DeviceException with hint PROFILE_MISMATCH if there is none
     */
    @Throws(DeviceException::class)
    fun findProfile(version: DeviceVersion): DeviceProfile = try {
        getProfile(version.headerVersion, version.dataVersion)
    } catch (e: ConfigurationException) {
        throw DeviceException(e.message, DeviceException.ErrorHint.PROFILE_MISMATCH)
    }

    /** The profiles implementing the data profile (same id and major version). */
    @Synchronized
    fun findProfiles(id: DataProfileId): List<ProfileDescriptor> {
        loadProfiles()
        return descriptors.filter { descriptor ->
            descriptor.dataProfileIds.any { it.id == id.id && it.majorVersion == id.majorVersion }
        }
    }

    /**
     * The loaded profile of that file name.
     *
     * @throws ConfigurationException if it is not loaded
     */
    @Synchronized
    @Throws(ConfigurationException::class)
    fun loadProfile(fileName: String): DeviceProfile {
        loadProfiles()
        return profiles[fileName] ?: throw ConfigurationException(codeCatalog.getErrors()[fileName] ?: "No device profile '$fileName'")
    }

    /** Same as [getUiProfile]. */
    fun loadProfile(profile: DeviceProfile): UiProfile = getUiProfile(profile)

    /**
     * The UI profile of the device profile, read and validated once.
     *
     * @throws ConfigurationException if it cannot be read or fails validation
     */
    @Synchronized
    fun getUiProfile(profile: DeviceProfile): UiProfile {
        uiProfiles[profile]?.let { return it }
        val fileName = repo.uiProfileFile(profile)
        val uiProfile = try {
            uiReader.read(profile)
        } catch (e: IOException) {
            throw ConfigurationException("UI profile '$fileName' cannot be read: ${e.message}", e)
        }
        try {
            profileValidator.validateUiProfile(fileName, uiProfile, profile, this).forEach {
                LOG.warn("UI profile %s: %s", fileName, it.message)
            }
        } catch (e: ValidationException) {
            throw ConfigurationException(e.message, e)
        }
        uiProfiles[profile] = uiProfile
        return uiProfile
    }

    /** Same as [getUiProfile]. */
    fun createUiProfile(profile: DeviceProfile): UiProfile = getUiProfile(profile)

    /** Same as [getUiProfile]. */
    fun loadUiProfile(profile: DeviceProfile): UiProfile = getUiProfile(profile)

    /** Same as [getUiProfile]. */
    fun loadFullUiProfile(profile: DeviceProfile): UiProfile = getUiProfile(profile)

    /** Same as [getUiProfile]. */
    fun profileFor(profile: DeviceProfile): UiProfile = getUiProfile(profile)

    /** Same as [getUiProfile]. */
    fun getDisplayProfile(profile: DeviceProfile): UiProfile = getUiProfile(profile)

    /** Whether a profile for these versions is loaded. */
    @Synchronized
    override fun exists(version: DhvDdv): Boolean {
        loadProfiles()
        return descriptors.any { it.typeCode == version.dhv && it.variantCode == version.ddv }
    }

    private fun loadAndValidate(descriptor: ProfileDescriptor): DeviceProfile {
        val profile = try {
            repo.openDeviceProfile(descriptor).use { profileBuilder.build(it, descriptor) }
        } catch (e: IOException) {
            throw ConfigurationException("Device profile '${descriptor.name}' cannot be read: ${e.message}", e)
        } catch (e: ValidationException) {
            throw ConfigurationException(e.message, e)
        }
        if (profile.headerVersion != descriptor.typeCode || profile.dataVersion != descriptor.variantCode) {
            throw ConfigurationException(
                String.format(
                    "Device profile '%s' is for DHV %d DDV %X, but is listed for DHV %d DDV %X",
                    descriptor.name, profile.headerVersion, profile.dataVersion, descriptor.typeCode, descriptor.variantCode
                )
            )
        }
        try {
            profileValidator.validateDeviceProfile(profile)
        } catch (e: ValidationException) {
            throw ConfigurationException(e.message, e)
        }
        return profile
    }

    companion object {
        private val LOG = Logger2.LogTag(DeviceProfileFactory::class.java)

        /** The profiles loaded in this process, by file name; configurations passed on by Bundle find theirs here. */
        private val LOADED = ConcurrentHashMap<String, DeviceProfile>()

        @JvmStatic
        fun findLoadedProfile(name: String): DeviceProfile? = LOADED[name]

        /**
         * Reads a built-in profile from the assets without validating it (it passed validation
         * when it was loaded before), for a configuration restored in a new process.
         *
         * @throws IllegalArgumentException if it cannot be had
         */
        @JvmStatic
        fun loadBuiltInProfile(context: Context, name: String, origin: ProfileOrigin?): DeviceProfile {
            require(origin == null || origin == ProfileOrigin.BUILT_IN) { "profile '$name' is not loaded" }
            return try {
                context.assets.open("${FileLoader.ASSET_FOLDER}/$name").use { ProfileBuilder().build(it, name, ProfileOrigin.BUILT_IN) }
                    .also { LOADED.putIfAbsent(name, it) }
                    .let { LOADED.getValue(name) }
            } catch (e: IOException) {
                throw IllegalArgumentException("profile '$name' cannot be read", e)
            } catch (e: ValidationException) {
                throw IllegalArgumentException(e.message, e)
            }
        }
    }
}
