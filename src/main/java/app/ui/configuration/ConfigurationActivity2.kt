/*
 * Base screen for a connected device. It loads the configuration passed in its intent and shows
 * it, routes state changes through the ControllerWrapper and sends device actions to the
 * subclass's DeviceController. onCreate builds the UI handler and initializes the controller;
 * onCreateContent then loads deviceConfiguration and its profile, which the UI profile builders
 * need. Converter events reach the base activity only while the current state allows them. Leaving
 * goes through finishConfiguration.
 */
package app.ui.configuration

import app.device.config.DeviceConnection
import app.device.config.DeviceException
import configuration.DeviceConfiguration2
import app.device.session.VibrationTask
import app.ui.handler.UiHandler
import ch.evvarix.nfcapp.application.ApplicationPreferences
import ch.evvarix.nfcapp.cloud.CloudException
import ch.evvarix.nfcapp.cloud.CloudRequest
import ch.evvarix.nfcapp.cloud.CloudRequestFactory
import ch.evvarix.nfcapp.model.config.ConfigurationIntents
import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.model.ui.Screen
import ch.evvarix.nfcapp.model.ui.Section
import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.evvarix.nfcapp.profile.DeviceProfileFactory
import ch.evvarix.nfcapp.profile.DevicePropertyFilter
import ch.evvarix.nfcapp.ui.activities.ActivityCapabilities
import ch.evvarix.nfcapp.ui.activities.ConfigurationWithMessageActivity
import ch.evvarix.nfcapp.ui.activities.WriteState
import ch.ergon.android.util.Logger2
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Menu
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import javax.inject.Inject

/**
 * This activity is being displayed when connected to a device.
 * State changes are delegated to the [ControllerWrapper].
 */
abstract class ConfigurationActivity2 : ConfigurationWithMessageActivity() {

    /**
     * Replaced only by applyDeviceConfiguration with non-null input; reading it before
     * loadConfigurationFromIntent throws.
     */
    lateinit var deviceConfiguration: DeviceConfiguration2

    @Inject
    lateinit var cloudRequestFactory: CloudRequestFactory

    lateinit var uiHandler: UiHandler

    lateinit var stateHandler: ControllerWrapper

    lateinit var fullUiProfile: UiProfile

    /**
     * Has to be set before anything is launched through activityResultLauncher, since a successful
     * result posts this state.
     */
    lateinit var stateAfterLogin: ScreenState<*>

    @Inject
    lateinit var profileFactory: DeviceProfileFactory

    @Inject
    override lateinit var preferences: ApplicationPreferences


    /**
     * Supplied by each subclass; onCreate initializes it after the superclass's onCreate.
     */
    abstract val deviceController: DeviceController

    /**
     * Registered as a property initializer, so it exists before the activity starts, as the result
     * API requires. RESULT_OK resumes at stateAfterLogin; any other result ends the configuration.
     */
    val activityResultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == RESULT_OK) {
            postState(stateAfterLogin)
        } else {
            finishConfiguration()
        }
    }

    /**
     * Needs deviceConfiguration already loaded, since it reads deviceProfile. Builds a single
     * configuration screen, with one section for each of [parameterGroups].
     */
    protected fun buildDefaultUiProfile(parameterGroups: List<List<DisplayParameter>> = emptyList()): UiProfile = UiProfile.Builder(deviceConfiguration.deviceProfile)
            .apply {
                // Every parameter goes into the profile once, flattened, while each inner list
                // becomes its own section; an empty list gives one screen with no sections.
                addParameters(parameterGroups.flatten())
                addScreen(
                        Screen.Builder()
                                .setLayout(Screen.ScreenLayout.CONFIGURATION)
                                .setSections(parameterGroups.map { Section.Builder().setParameters(it).build() })
                                .build()
                )
            }
            .build()

    open fun finishConfiguration() {
        // A finished state, or one the controller says it can leave, gets a normal disconnect; any
        // other state is aborted.
        if (currentState.isFinished() || deviceController.canDisconnectIn(currentState)) {
            deviceController.disconnect()
        } else{
            deviceController.abort()
        }

        stateHandler.stop()
        val intent = Intent()
        // The config extra is added only when the subclass asks for it; the result code is 1
        // either way.
        if (shouldReturnConfig()) {
            intent.putExtra(KEY_CONFIG, editedConfiguration.serialize())
        }
        setResult(CONFIG_RESULT_CODE, intent)
        // Calls the superclass's back handling directly, so this class's own back logic does not
        // run again.
        super.onBackPressed()
    }

    abstract fun shouldReturnConfig(): Boolean

    fun loadConfigurationFromIntent() {
        // Reads the serialized configuration from the "deviceConfiguration" extra; the full UI
        // profile is loaded from that configuration's device profile, so it has to come second.
        deviceConfiguration = ConfigurationIntents.deserialize(ConfigurationIntents.readFromIntent(intent, "deviceConfiguration"), this)
        fullUiProfile = profileFactory.loadUiProfile(deviceConfiguration.deviceProfile)
    }

    /**
     * A converter that is in use but powered off comes first. Otherwise the screen starts READY
     * only when the converter is idle and auto switch is off, and the converter is marked READY
     * too when it is in use; null means neither case applies.
     */
    fun determineInitialState(): ActivityCapabilities? = when {
        usesConverter() && !bluetoothConverterManager.isPoweredOn() -> WriteState.CONVERTER_OFF
        !bluetoothConverterManager.isBusy() && !isAutoSwitchOn -> {
            if (usesConverter()) {
                setConverterState(WriteState.READY)
            }
            WriteState.READY
        }
        else -> null
    }

    /**
     * Every error closes the overlay and double-vibrates. Only a DeviceException hinted TRY_AGAIN
     * stops the converter and shows the retry state; all other errors go to onCommunicationFailed.
     */
    fun handleError(e: Exception) {
        dismissDialog()
        hideOverlayMessage()
        vibrateCommand.vibrate(VibrationTask.doublePulsePattern())
        if (e is DeviceException && e.hint === DeviceException.ErrorHint.TRY_AGAIN) {
            stopConverterOperation()
            showState(WriteState.ERROR_TRY_AGAIN)
        } else {
            onCommunicationFailed(e)
        }
    }
    
    fun isConfigLocked() = deviceConfiguration.isLocked

    fun vibrateShortPulse() {
        vibrateCommand.vibrate(VibrationTask.singlePulsePattern())
    }

    // region Cloud requests

    companion object {
        private val log = Logger2.LogTag(ConfigurationActivity2::class.java)

        private const val CONFIG_RESULT_CODE = 1
        private const val KEY_CONFIG = "updatedConfig"
    }

    private fun sendCloudRequests(cloudRequests: List<CloudRequest>) {
        if (cloudRequests.isNotEmpty()) {
            postCloudRequests(cloudRequests)
        }
    }

    /**
     * A CloudException while building requests is logged and handed to the controller rather than
     * thrown on.
     */
    fun sendDeviceDataSampleToCloud(configuration: DeviceConfiguration2 = editedConfiguration) {
        try {
            sendCloudRequests(cloudRequestFactory.createRequests(configuration))
        } catch (e: CloudException) {
            log.error("Unable to send cloud request.", e)
            deviceController.onCloudError(e)
        }
    }

    /**
     * Builds sync requests between the edited and the given configuration; it differs from
     * sendConfigurationChange only in passing true as the last argument.
     */
    fun sendConfigurationUpdate(updateConfiguration: DeviceConfiguration2) {
        try {
            sendCloudRequests(cloudRequestFactory.createSyncRequests(editedConfiguration, updateConfiguration, true))
        } catch (e: CloudException) {
            log.error("Unable to send cloud request.", e)
            deviceController.onCloudError(e)
        }
    }

    fun sendConfigurationChange(updateConfiguration: DeviceConfiguration2) {
        try {
            sendCloudRequests(cloudRequestFactory.createSyncRequests(editedConfiguration, updateConfiguration, false))
        } catch (e: CloudException) {
            log.error("Unable to send cloud request.", e)
            deviceController.onCloudError(e)
        }
    }

    // endregion

    override fun onConnectionLost(connection: DeviceConnection?) {
        stopConverterOperation()
        stateHandler.onConnectionLost()
    }

    fun dismissDialog() {
        hideOverlayMessage()
    }

    override fun onConverterPowerDown() {
        val state = currentState
        // Non-screen states always pass the event on. A screen state passes it only when it allows
        // converter events, and then the state handler also treats the power-down as a lost
        // connection.
        if (state !is ScreenState<*> || state.allowsConverterEvents()) {
            super.onConverterPowerDown()
            stateHandler.onConnectionLost()
        }
    }

    override fun onConverterPowerSaving() {
        val state = currentState
        if (state !is ScreenState<*> || state.allowsConverterEvents()) {
            super.onConverterPowerSaving()
        }
    }

    override fun onConverterStarted() {
        val state = currentState
        if (state !is ScreenState<*> || state.allowsConverterEvents()) {
            super.onConverterStarted()
        }
    }

    /**
     * A null configuration is ignored; any other becomes the current one and is shown with all
     * properties unfiltered.
     */
    fun applyDeviceConfiguration(configuration: DeviceConfiguration2?) {
        if (configuration != null) {
            deviceConfiguration = configuration
            configurationUi.showConfiguration(configuration, DevicePropertyFilter.ALL_PROPERTIES, DevicePropertyFilter.ALL_PROPERTIES)
        }
    }

    fun postState(newState: ScreenState<*>) {
        // Callers on any thread go through runOnUiThread, which runs the change at once when
        // already on the UI thread.
        runOnUiThread { showStateFromUiThread(newState) }
    }

    private fun showStateFromUiThread(newState: ScreenState<*>) {
        changeState(newState)
    }

    fun changeState(newState:ScreenState<*>) {
        stateHandler.changeState(newState)
    }

    override fun converterDisconnected() {
        val state = currentState
        if (state !is ScreenState<*> || state.allowsConverterEvents()) {
            super.converterDisconnected()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // UI handler bound to the main looper
        uiHandler = UiHandler(this, Handler(Looper.getMainLooper()))

        deviceController.initialize()
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {
        loadConfigurationFromIntent()
        // No previous configuration is passed; createUiProfile lets a subclass replace the default
        // empty profile.
        updateConfiguration(deviceConfiguration, null, createUiProfile())
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return false
    }

    open fun createUiProfile(): UiProfile {
        return buildDefaultUiProfile()
    }

    override fun isAutoReconnectEnabled(): Boolean = false

    override fun onBackPressed() {
        val state = stateHandler.state
        // A state whose back state differs moves there. Otherwise a finished overlay disconnects
        // and closes, an unfinished overlay returns to READY, and any other state ends the
        // configuration.
        when {
            state != state.backState(deviceController) -> changeState(state.backState(deviceController))
            currentState.isOverlay() -> if (currentState.isFinished()) {
                deviceController.disconnect()
                super.onBackPressed()
            } else {
                showState(WriteState.READY)
            }
            else -> finishConfiguration()
        }
    }

    /** Drops the message shown while the device was busy, once its result is in. */
    fun showIdleMessage() = dismissDialog()

    fun showActivationStep(step: ActivityCapabilities) = showState(step)

    fun sendConfigurationToCloud(configuration: DeviceConfiguration2) = sendDeviceDataSampleToCloud(configuration)

    fun resetState() = configurationUi.resetState()

    /**
     * Read-only view of deviceConfiguration, so it throws the same way before the configuration is
     * loaded.
     */
    val activityDeviceConfiguration: DeviceConfiguration2
        get() = deviceConfiguration

    fun switchToState(state: ActivityCapabilities) = showState(state)

    /** Drops the edits: the screen shows the device's configuration as read. */
    fun resetConfiguration() = configurationUi.discardChanges()
}
