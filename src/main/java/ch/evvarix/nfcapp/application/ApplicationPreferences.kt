/*
 * Stores the app's settings in the default SharedPreferences under the keys collected in APKeys
 * and exposes them as typed getters and setters. Most debug options only take effect while the
 * debug mode flag is set, because their getters AND that flag with their own key. Release codes
 * are kept as a string set and converted with ReleaseCode.FROM_TEXT and ReleaseCode.TEXT on every
 * read and write. The init block subscribes to the event bus to track login state and registers a
 * change listener that stops demo mode and debug mode from both staying on. Callers can add their
 * own change callbacks through a lambda-keyed map.
 */
package ch.evvarix.nfcapp.application

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import androidx.annotation.Keep
import bluetooth.BluetoothConverter
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.cloud.CloudConstants
import ch.evvarix.nfcapp.profile.ActivityConfigurationAccess
import ch.evvarix.nfcapp.profile.DeviceProfile
import ch.evvarix.nfcapp.profile.ProfileFileReader
import ch.evvarix.nfcapp.profile.IntegratedProfiles
import ch.evvarix.nfcapp.profile.DemoModeSettings
import ch.evvarix.nfcapp.profile.Unit
import ch.evvarix.nfcapp.ui.activities.ActivityMarker
import ch.evvarix.nfcapp.ui.activities.ActivityStatus
import com.google.common.collect.ImmutableMap
import com.google.common.collect.Lists
import login.CustomPassword
import sync.SyncEventType
import model.ReleaseCode
import app.device.config.AppSettings
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe

/**
 * Keys for the preferences.
 */
private object APKeys {
    // flags
    /**
     * Key for the ui test active flag. Values can be [Boolean.TRUE] or [Boolean.FALSE]. Defaults to [Boolean.FALSE].
     */
    const val UI_TEST_FLAG = "ch.evvarix.nfcapp.ui_test_active"
    /**
     * Key for the debug mode activated flag. Values can be [Boolean.TRUE] or [Boolean.FALSE]. Defaults to [Boolean.FALSE].
     */
    const val DEBUG_MODE_ACTIVATED_FLAG = "ch.evvarix.nfcapp.isDebugModeActivated"
    /**
     * Key for the preview banner shown flag. Values can be [Boolean.TRUE] or [Boolean.FALSE]. Defaults to [Boolean.TRUE].
     */
    const val PREVIEW_BANNER_FLAG = "ch.evvarix.nfcapp.show_preview_banner"

    /**
     * CUSTOM_PASSWORD resolves to ch.evvarix.nfcapp.mp_login_custom_pwd.
     */
    private const val LOGIN_PREFIX = "ch.evvarix.nfcapp.mp_login_"
    /**
     * The key for the custom password.
     */
    const val CUSTOM_PASSWORD = LOGIN_PREFIX + "custom_pwd"
    /**
     * The key for the disabled NFC check flag. Values can be [Boolean.TRUE] or [Boolean.FALSE]. Defaults to [Boolean.FALSE].
     */
    const val NFC_CHECK_DISABLED = "ch.evvarix.nfcapp.disable_nfc_check"

    /**
     * Keys built from this prefix, such as EXPERT_MODE giving ch.evvarix.nfcapp.expert_mode,
     * follow any change to it. Keys that spell the same text out, like RELEASE_CODES, don't.
     */
    private const val KEY_PREFIX = "ch.evvarix.nfcapp."
    /**
     * The key for the expert mode flag. Values can be [Boolean.TRUE] or [Boolean.FALSE]. Defaults to [Boolean.FALSE].
     */
    const val EXPERT_MODE = KEY_PREFIX + "expert_mode"

    /**
     * Key for the set of selected release codes.
     */
    const val RELEASE_CODES = "ch.evvarix.nfcapp.release_codes"

    /**
     * This flag and the next two are honoured only while debug mode is on: each getter ANDs
     * isDebugEnabled with the stored value.
     */
    const val DEBUG_ENABLE_CLOUD_COMMUNICATION_DEBUG_FEATURES = "${KEY_PREFIX}debug_enable_cloud_communication_debug_features"
    const val DEBUG_ENABLE_SIMULATION = "${KEY_PREFIX}debug_enable_simulation"
    const val DEBUG_ENABLE_MP_LOGIN = "${KEY_PREFIX}debug_enable_cloud_login"
    const val USER_LOGGED_IN_AT_LEAST_ONCE_FLAG = "${KEY_PREFIX}user_logged_in_at_least_once"
    const val USER_LOGGED_OUT_BY_SYSTEM_FLAG = "${KEY_PREFIX}logged_out_by_system"
    const val SUPPRESS_CLOUD_CONNECTION = "${KEY_PREFIX}suppress_cloud_connection"

    // Bluetooth converter
    const val BLUETOOTH_CONVERTER_ADDRESS = "${KEY_PREFIX}bluetooth_converter.address"
    const val BLUETOOTH_CONVERTER_NAME = "${KEY_PREFIX}bluetooth_converter.name"

    const val DIRECTORY_FOLDER_URI = "${KEY_PREFIX}evvarixDirectoryUri"

    // debug settings
    const val ENABLE_SHOW_DEVICE_VALUES_IN_CONFIGURATION = "${KEY_PREFIX}show_device_values_in_configuration"
    const val ENABLE_READBACK_ALL = "${KEY_PREFIX}enable_readback_all"
    const val ENABLE_EXTERNAL_PROFILES = "${KEY_PREFIX}enable_external_profiles"
    const val ENABLE_FILE_LOGGING = "${KEY_PREFIX}enable_file_logging"
    const val ENABLE_SHOW_LOG_ON_ERRORS = "${KEY_PREFIX}enable_show_log_on_errors"
    const val ENABLE_NFC_RETRIES = "${KEY_PREFIX}enable_nfc_retries"

    // demo mode
    const val DEMO_MODE = "${KEY_PREFIX}demo_mode"
    /**
     * Holds the id of the simulated profile, or __none__ when setDemoModeProfile was given null.
     */
    const val DEMO_MODE_SIMULATED_PROFILE = "${KEY_PREFIX}demo_mode_simulated_profile"

    const val LOGCAT_DEBUG_LOGGING = "${KEY_PREFIX}enable_logcat_debug_logging"

    // NFC reaction
    const val NFC_CONTINUE_AFTER_ERRORS = "${KEY_PREFIX}nfc_continue_after_errors"
}

/**
 * Class for reading and writing application preferences.
 */
open class ApplicationPreferences(
        private val context: Context,
        bluetoothAdapter: BluetoothAdapter?,
        eventBus: Bus,
        private val integratedProfiles: IntegratedProfiles
) : AppSettings, ActivityConfigurationAccess, ProfileFileReader, DemoModeSettings {

    companion object

    /**
     * The same default preference file whose defaults AppConfigurator fills from R.xml.settings.
     */
    private val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * Evaluated once at construction and needs all three conditions, so a device without an
     * adapter or without BLE reports false whatever the build resource says.
     */
    val isBluetoothConverterSupported
            = bluetoothAdapter != null
            // check if BLE support is enabled in the build config
            && context.resources.getBoolean(R.bool.enable_bluetooth_converter_support)
            // check if BLE support is available on the current device
            && context.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)

    /**
     * Kept in a field because SharedPreferences holds registered listeners only weakly; a listener
     * created inline could be collected and stop firing.
     */
    private val preferenceListener = SharedPreferences.OnSharedPreferenceChangeListener { prefs, key -> onPreferenceChanged(prefs, key) }

    /**
     * Used to get the listeners when removing them.
     */
    private val listenerMap = HashMap<() -> kotlin.Unit, SharedPreferences.OnSharedPreferenceChangeListener>()

    override val defaultValue: String
        get() = ""

    private val hasLoggedInOnce: Boolean
        get() = prefs.getBoolean(APKeys.USER_LOGGED_IN_AT_LEAST_ONCE_FLAG, false)

    /**
     * Returns a new mutable set, so callers can add or remove codes before saving without touching
     * the set SharedPreferences returned. A text that FROM_TEXT maps to null throws
     * NullPointerException.
     */
    private fun loadReleaseCodes(): MutableSet<ReleaseCode> {
        return getReleaseCodeTexts()!!.asSequence()
            .map { ReleaseCode.FROM_TEXT.apply(it)!! }
            .toCollection(mutableSetOf<ReleaseCode>())
    }

    /**
     * Each read loads and converts the stored texts again and returns a fresh list.
     */
    val releaseCodes: List<ReleaseCode> get() = Lists.newArrayList(loadReleaseCodes())

    val isCloudDebugFeaturesEnabled: Boolean
            get() = isDebugEnabled && prefs.getBoolean(APKeys.DEBUG_ENABLE_CLOUD_COMMUNICATION_DEBUG_FEATURES, false)

    val isCloudConnectionSuppressed: Boolean
        get() = prefs.getBoolean(APKeys.SUPPRESS_CLOUD_CONNECTION, false)

    val isLoggedOutBySystem: Boolean
        get() = prefs.getBoolean(APKeys.USER_LOGGED_OUT_BY_SYSTEM_FLAG, false)

    /**
     * Suppression overrides everything. Example: not suppressed, never logged in, debug on and
     * DEBUG_ENABLE_MP_LOGIN true gives true; the same with debug off gives false.
     */
    fun isCloudLoginEnabled(): Boolean {
        return !isCloudConnectionSuppressed
            && (hasLoggedInOnce
                || isDebugEnabled && prefs.getBoolean(APKeys.DEBUG_ENABLE_MP_LOGIN, false)
        )
    }

    fun isPreviewBannerShown(): Boolean
        = prefs.getBoolean(APKeys.PREVIEW_BANNER_FLAG, true)

    /**
     * Looks only at the three keys in debugFlagKeys and reads them raw, so it can be true while
     * debug mode itself is off.
     */
    val isAnyDebugFlagEnabled: Boolean
        get() = debugFlagKeys.map { prefs.getBoolean(it, false) }.any { it }

    /**
     * Unlike the other debug options this defaults to true, so switching debug mode on enables
     * simulation until its flag is written as false.
     */
    val isSimulationEnabled: Boolean
        get() = isDebugEnabled && prefs.getBoolean(APKeys.DEBUG_ENABLE_SIMULATION, true)

    val isExpertMode: Boolean
        get() = prefs.getBoolean(APKeys.EXPERT_MODE, false)

    override val isExternalProfilesEnabled: Boolean
        get() = isDebugEnabled && prefs.getBoolean(APKeys.ENABLE_EXTERNAL_PROFILES, false)

    val isFileLoggingEnabled: Boolean
        get() = isDebugEnabled && prefs.getBoolean(APKeys.ENABLE_FILE_LOGGING, false)

    val isLogcatLoggingEnabled: Boolean
        get() = isDebugEnabled && prefs.getBoolean(APKeys.LOGCAT_DEBUG_LOGGING, false)

    fun getCustomPassword(): CustomPassword? {
        return prefs.getString(APKeys.CUSTOM_PASSWORD, null)?.let(::CustomPassword)
    }

    fun hasCustomPassword(): Boolean
        = getCustomPassword() != null

    /**
     * Accepts every device: the filter's lambda returns true whatever it is given.
     */
    override val deviceFilter: nfc.DeviceFilter = nfc.DeviceFilter { true }

    override val isDebugEnabled: Boolean
        get() = prefs.getBoolean(APKeys.DEBUG_MODE_ACTIVATED_FLAG, false)

    override val isDemoMode: Boolean
        get() = prefs.getBoolean(APKeys.DEMO_MODE, false)

    override val demoModeProfile: DeviceProfile?
        get() = findProfile(integratedProfiles.demoModeProfileDescriptors, prefs.getString(APKeys.DEMO_MODE_SIMULATED_PROFILE, null))

    val isTestOrDemoActive: Boolean
        get() = isDemoMode || isSimulationEnabled || isUiTestActive()

    override val isReadbackAllEnabled: Boolean
        get() = isDebugEnabled && prefs.getBoolean(APKeys.ENABLE_READBACK_ALL, false)

    /**
     * Outside debug mode this is always true; in debug mode it follows ENABLE_NFC_RETRIES, which
     * defaults to true. isNfcRetryEnabled returns the same value.
     */
    override val isReadBackEnabled: Boolean
        get() = !isDebugEnabled || prefs.getBoolean(APKeys.ENABLE_NFC_RETRIES, true)

    override fun isNfcRetryEnabled(): Boolean = isReadBackEnabled

    override fun isDeviceValuesShown(): Boolean
        = isDebugEnabled && prefs.getBoolean(APKeys.ENABLE_SHOW_DEVICE_VALUES_IN_CONFIGURATION, false)

    /**
     * Needs file logging, which in turn needs debug mode, so all three flags must be true.
     */
    val isShowLogOnErrorsEnabled: Boolean
        get() = isFileLoggingEnabled && prefs.getBoolean(APKeys.ENABLE_SHOW_LOG_ON_ERRORS, false)

    /**
     * Same pattern as isReadBackEnabled, but read from NFC_CONTINUE_AFTER_ERRORS.
     */
    override val isNfcEnabled: Boolean
            get() = !isDebugEnabled || prefs.getBoolean(APKeys.NFC_CONTINUE_AFTER_ERRORS, true)

    /**
     * The unit is stored under the category's name. Stored text that is no Unit constant name,
     * including the fallback when nothing is stored, makes valueOf throw IllegalArgumentException,
     * and the category's first unit is returned. A category with no units would then throw
     * NoSuchElementException.
     */
    override fun getUnit(unitCategory: Unit.Category): Unit {
        val unitName = unitCategory.name
        try {
            return Unit.valueOf(prefs.getString(unitName, "")!!)
        } catch (e: IllegalArgumentException) {
            return unitCategory.units.first()
        }
    }

    fun isUiTestActive(): Boolean
            = prefs.getBoolean(APKeys.UI_TEST_FLAG, false)

    /**
     * True only when BLE is supported and a converter address has been saved.
     */
    override val isCloudUploadEnabled: kotlin.Boolean get() = isBluetoothConverterSupported && getBluetoothConverter() != null

    override val logSettings: logging.LogSettings get() = logging.LogSettings(isFileLoggingEnabled, isLogcatLoggingEnabled)

    /**
     * The address alone decides whether a converter exists; the name may be null.
     */
    fun getBluetoothConverter(): BluetoothConverter? {
        val address = prefs.getString(APKeys.BLUETOOTH_CONVERTER_ADDRESS, null)
        val name = prefs.getString(APKeys.BLUETOOTH_CONVERTER_NAME, null)

        if (address != null) {
            return BluetoothConverter(name, address)
        }
        return null
    }

    /**
     * Open so subclasses can supply the texts; by default an empty set is returned when nothing is
     * stored.
     */
    open fun getReleaseCodeTexts(): Set<String>? {
        return prefs.getStringSet(APKeys.RELEASE_CODES, LinkedHashSet())
    }

    override val directoryUri: Uri?
        get() = prefs.getString(APKeys.DIRECTORY_FOLDER_URI, null)?.let { Uri.parse(it) }

    fun getBooleanPreference(prefKey: String) = prefs.getBoolean(prefKey, false)

    /**
     * Adds a listener to preference changes.
     */
    fun addPreferenceListener(listener: () -> kotlin.Unit) {
        // The wrapper ignores which key changed, so the callback runs on every preference change.
        val preferenceChangeListener = SharedPreferences.OnSharedPreferenceChangeListener { _, _ -> listener.invoke() }
        // putIfAbsent returns null only for the first registration of this lambda instance. Adding
        // the same instance again registers nothing, while a new lambda gets its own entry. The
        // map also keeps the wrapper strongly reachable.
        if (listenerMap.putIfAbsent(listener, preferenceChangeListener) == null) {
            prefs.registerOnSharedPreferenceChangeListener(preferenceChangeListener)
        }
    }

    fun removePreferenceListener(listener: () -> kotlin.Unit) {
        // Must be given the same lambda instance that was added; an unknown one is ignored.
        listenerMap.remove(listener)?.also { prefs.unregisterOnSharedPreferenceChangeListener(it) }
    }

    /**
     * Read-modify-write of the whole set: adding a code already present leaves the set unchanged
     * but still rewrites it.
     */
    fun addReleaseCode(releaseCode: ReleaseCode) {
        val codes = loadReleaseCodes()
        codes.add(releaseCode)
        saveReleaseCodes(codes)
    }

    fun removeReleaseCode(releaseCode: ReleaseCode) {
        val codes = loadReleaseCodes()
        codes.remove(releaseCode)
        saveReleaseCodes(codes)
    }

    /**
     * Writing null removes the key, so getCustomPassword then returns null and hasCustomPassword
     * false.
     */
    fun clearCustomPassword() = prefs.edit().putString(APKeys.CUSTOM_PASSWORD, null).apply()

    fun setBooleanPreference(prefKey: String, status: Boolean) = prefs.edit().putBoolean(prefKey, status).apply()

    /**
     * A null uri removes the stored value, which makes directoryUri null.
     */
    open fun setDirectoryUri(uri: Uri?) = prefs.edit().putString(APKeys.DIRECTORY_FOLDER_URI, uri?.toString()).apply()

    fun setLoggedOutBySystem(value: Boolean) = prefs.edit().putBoolean(APKeys.USER_LOGGED_OUT_BY_SYSTEM_FLAG, value).apply()

    open fun setDebugModeActivated(enabled: Boolean) {
        prefs.edit {
            putBoolean(APKeys.DEBUG_MODE_ACTIVATED_FLAG, enabled)
        }
    }

    open fun setDemoMode(enabled: Boolean) {
        prefs.edit {
            putBoolean(APKeys.DEMO_MODE, enabled)
        }
    }

    /**
     * Null is stored as the text __none__ rather than by removing the key.
     */
    override fun setDemoModeProfile(value: DeviceProfile?) {
        prefs.edit {
            putString(APKeys.DEMO_MODE_SIMULATED_PROFILE, value?.id ?: "__none__")
        }
    }

    /**
     * Clears only the three keys in debugFlagKeys, each with its own apply call.
     */
    fun resetDebugFlags() {
        for (flag in debugFlagKeys) {
            prefs.edit().putBoolean(flag, false).apply()
        }
    }

    open fun setCustomPassword(customPwd: CustomPassword?) = prefs.edit().putString(APKeys.CUSTOM_PASSWORD, customPwd?.value).apply()

    /**
     * Passing null removes both address and name, so getBluetoothConverter then returns null.
     */
    open fun setBluetoothConverter(converter: BluetoothConverter?) {
        prefs.edit().putString(APKeys.BLUETOOTH_CONVERTER_ADDRESS, converter?.address)
                    .putString(APKeys.BLUETOOTH_CONVERTER_NAME, converter?.name)
                    .apply()
    }

    @Keep
    fun setDebugOptions(settings: Map<String, Boolean>) {
        // Writes any key it is given, not only APKeys entries, and each pair gets its own apply.
        for ((key, value) in settings) prefs.edit().putBoolean(key, value).apply()
    }

    open fun saveReleaseCodeTexts(codeTexts: Set<String>) = prefs.edit().putStringSet(APKeys.RELEASE_CODES, codeTexts).apply()

    /**
     * Declared before the init block, so it is initialised before the change listener is
     * registered.
     */
    private val debugFlagKeys: List<String> = listOf(
        APKeys.ENABLE_FILE_LOGGING,
        APKeys.ENABLE_EXTERNAL_PROFILES,
        APKeys.ENABLE_SHOW_LOG_ON_ERRORS
    )

    /**
     * Builds a fresh snapshot with one entry per category, each resolved through getUnit and its
     * fallback.
     */
    val unitMap: ImmutableMap<Unit.Category, Unit>
        get() = ImmutableMap.copyOf(Unit.Category.values()
                .map { Pair(it, getUnit(it)) }
                .toMap())

    @Keep
    fun setDisableNfcCheck(value: kotlin.Boolean) = prefs.edit().putBoolean(APKeys.NFC_CHECK_DISABLED, value).apply()

    @Keep
    fun setExpertModeEnabled(enabled: kotlin.Boolean) = prefs.edit().putBoolean(APKeys.EXPERT_MODE, enabled).apply()

    @Keep
    fun setUiTestActive(value: kotlin.Boolean) {
        prefs.edit {
            putBoolean(APKeys.UI_TEST_FLAG, value)
        }
    }

    fun disableNfcCheck(): kotlin.Boolean = prefs.getBoolean(APKeys.NFC_CHECK_DISABLED, false)

    private fun saveReleaseCodes(codes: Set<ReleaseCode>) {
        // Converts each code with ReleaseCode.TEXT; a null result throws NullPointerException
        // before anything is saved.
        val releaseCodes = codes.map { ReleaseCode.TEXT.apply(it)!! }.toSet()
        saveReleaseCodeTexts(releaseCodes)
    }

    /**
     * While demo mode and debug mode are both active, switching one of them turns the other one off.
     */
    private fun onPreferenceChanged(prefs: SharedPreferences?, key: String?) {
        // Runs after a write has been applied. Example: demo mode is on and the user turns debug
        // on. The key is the debug flag and both flags are true, so demo mode is written false.
        // That write fires the listener again, but isDemoMode is now false, so it stops there.
        if (isDemoMode && isDebugEnabled && key != null) {
            if (key == APKeys.DEBUG_MODE_ACTIVATED_FLAG) {
                setDemoMode(false)
            } else if (key == APKeys.DEMO_MODE) {
                setDebugModeActivated(false)
            }
        }
    }

    init {
        // On a CloudConstants event the user counts as logged in at least once, and the
        // logged-out-by-system flag is cleared. This makes isCloudLoginEnabled true unless the
        // cloud connection is suppressed.
        eventBus.register(object {
            @Subscribe
            fun onEvent(event: CloudConstants) {
                prefs.edit()
                        .putBoolean(APKeys.USER_LOGGED_IN_AT_LEAST_ONCE_FLAG, true)
                        .apply()
                setLoggedOutBySystem(false)
            }
        })

        eventBus.register(object : ActivityMarker {
            @Subscribe
            fun onEvent(event: ActivityStatus) {
                // Only a LOG_OUT detail sets the flag; other activity statuses are ignored.
                if (event.details == SyncEventType.LOG_OUT) {
                    setLoggedOutBySystem(true)
                }
            }
        })

        // From here on, every change, including writes made by this class, passes through
        // onPreferenceChanged.
        prefs.registerOnSharedPreferenceChangeListener(preferenceListener)
    }
}
