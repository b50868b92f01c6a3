/*
 * Drives a device scan screen: when an NFC connection is reported it starts one asynchronous
 * configuration read at a time, and the read's callback turns the outcome into an error state or
 * hands the configuration to `onScanSucceeded` for subclasses. The `scanning` flag and the
 * `pendingRead` future are the shared state. `startReading` sets them, `resetReading` clears the
 * flag when the callback finishes, and back presses and `onStop` cancel the future. With debug
 * settings, menu entries or a one-shot demo request bypass NFC through `simulateProfile`, which
 * builds a configuration off the main thread and opens `ConfigurationActivity` with it.
 */
package ch.evvarix.nfcapp.ui.activities

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View

import task.TaskCallback
import task.TaskResult as ReadResult

import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.model.config.ConfigurationFactory
import ch.evvarix.nfcapp.profile.ConfigurationException
import ch.evvarix.nfcapp.profile.DemoModeSettings
import ch.evvarix.nfcapp.profile.DeviceProfile
import ch.evvarix.nfcapp.profile.DevicePropertyFilter
import ch.evvarix.nfcapp.profile.ProfileDescriptor

import ch.ergon.android.util.DelayedProgress
import ch.ergon.android.util.ExceptionUtils
import ch.ergon.android.util.Logger2.LogTag as Logger

import com.google.common.util.concurrent.ListenableFuture

import app.device.session.DeviceSessionController
import commands.ErrorCodes

import configuration.DeviceConfiguration2
import configuration.JavaScriptPreComputer

import dagger.android.AndroidInjection

import app.device.config.DatapoolChunkCalculator
import app.device.config.DeviceConnection
import app.device.config.DeviceException
import app.device.config.DeviceState
import app.device.config.DeviceStateListener

import java.util.EnumSet

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import text.MenuTitle

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

/**
 * Subclasses can override `onScanFailed` and `onScanSucceeded`. The base success handler does
 * nothing, so a real read ends here with only the progress reset.
 */
open class ScanActivity : BaseNfcActivity(), DeviceStateListener {
    @Inject
    lateinit var readConfigurationCommand: DeviceSessionController

    @Inject
    lateinit var configFactory: ConfigurationFactory

    @Inject
    lateinit var javascriptPreComputer: JavaScriptPreComputer

    @Inject
    lateinit var demoModeSettings: DemoModeSettings

    /**
     * True from `startReading` until `resetReading` runs on completion or cancellation. While it
     * is set, further connection events are ignored and back presses cancel the read instead of
     * leaving.
     */
    private var scanning = false
    /**
     * Holds the future of the most recent read and is never cleared back to null. For that reason
     * `cancelPendingRead` tests `isDone` rather than only checking for null.
     */
    private var pendingRead: ListenableFuture<ReadResult<DeviceConfiguration2>>? = null
    /**
     * Coroutine that fills the simulation submenus. It is cancelled before a new fill starts and
     * set to null when it finishes.
     */
    private var debugMenuJob: Job? = null

    override val layoutResId get() = R.layout.message_dialog

    /**
     * Shared by the completion and cancellation paths. It finishes the progress, hides any overlay
     * and refreshes the menu before clearing the flag that allows the next read.
     */
    private fun resetReading() {
        showPoweredProgress()
        hideOverlayMessage()
        refreshOptionsMenu()
        scanning = false
    }

    private fun startReading() {
        logger.debug("New tag found.")
        // Both `onConnected` and `onResume` can call this for the same connection, and this guard
        // keeps that to a single read.
        if (scanning) {
            // Ignore new tag detection when scanning is already in progress
            return
        }
        scanning = true
        stateUi.setState(WriteState.READING)

        // The callback handles the result of the read, e.g. shows a reading error to the user.
        pendingRead = readConfigurationCommand.execute(ReadResultCallback())
        showReadingProgress()
    }

    /**
     * Bound to the restart button of the NFC_TAG_CONNECTED state. It only starts a read if the tag
     * is still connected, and otherwise falls back to READY.
     */
    private fun refreshReadingState() {
        if (nfcController.isConnected()) {
            startReading()
        } else {
            stateUi.setState(WriteState.READY)
        }
    }

    /**
     * Runs without NFC. The profile lookup, configuration creation and precomputation happen on
     * the IO dispatcher. A `ConfigurationException` is logged and gives a null intent, so no
     * activity is started, but the progress is still finished on the main side.
     */
    private fun simulateProfile(typeCode: Int, variantCode: Int, fakeScanParams: EnumSet<ConfigurationFactory.Flag>): Job {
        return lifecycleScope.launch {
            stateUi.setState(WriteState.READING)
            showReadingProgress()
            val intent = withContext(Dispatchers.IO) {
                try {
                    val deviceProfile = deviceProfileFactory.getProfile(typeCode, variantCode)
                    // Create a dummy configuration for the simulated device.
                    val configuration = configFactory.create(
                        deviceProfile,
                        DevicePropertyFilter.ALL_PROPERTIES,
                        fakeScanParams
                    )
                    // Precomputation runs on the configuration before `createConfigurationIntent`
                    // serializes it into the intent.
                    javascriptPreComputer.precompute(configuration)

                    createConfigurationIntent(configuration)
                } catch (exception: ConfigurationException) {
                    logger.error(exception, "Failed to simulate device")
                    null
                }
            }
            // This runs after `withContext` returns, back on the scope's main dispatcher, whether
            // or not an intent was built.
            showPoweredProgress()

            intent?.let {
                // This goes through the overridden `startActivity` below, which also switches the
                // screen to READING if it is not already there.
                startActivity(it)
            }
        }
    }

    /**
     * Called with false on every normal resume and with true from the reload menu item.
     * `DelayedProgress` only shows the progress layout if indexing lasts longer than 200 ms.
     */
    private fun indexProfiles(forceReload: Boolean) {
        val progressBarLayout: View = findViewById(R.id.profile_loading_progress_bar_layout)
        // Shows the loading progress only if indexing takes longer than the given delay
        val progress = DelayedProgress(progressBarLayout, 200L) {
            deviceProfileFactory.indexProfiles(forceReload)
        }
        lifecycleScope.launch {
            progress.execute()
        }
    }

    companion object {
        private val logger = Logger(ScanActivity::class.java)

        @JvmStatic
        fun createIntent(): Intent {
            return Intent()
                .setAction("ch.evvarix.nfcapp.ACTION_SCAN")
                .setPackage("ch.evvarix.vavap.app")
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
    }

    /**
     * Adds two states to those of the base class. READY gets paired title, message and drawable
     * resources. NFC_TAG_CONNECTED gets a single message and drawable plus a restart button that
     * calls `refreshReadingState`.
     */
    override fun initStates() {
        super.initStates()
        stateUi.defineState(
            WriteState.READY,
            WaitingStateBuilder()
                .setTitleResources(R.string.scan_ok_title, R.string.empty)
                .setMessages(R.string.scan_ready_message, R.string.scan_ok_message_converter)
                .setDrawableIds(R.drawable.nfc_scan_animation, R.drawable.converter_placement_animation)
                .build()
        )
        val state = WriteState.NFC_TAG_CONNECTED
        stateUi.defineState(
            state,
            WaitingStateBuilder()
                .setTitleResources(R.string.scan_ok_title, R.string.empty)
                .setMessage(R.string.power_saving_msg)
                .setDrawable(R.drawable.converter_power_saving_animation)
                .build()
        )
        // `stateDefinition` may return null, in which case the state has no button.
        stateUi.stateDefinition(state)?.setButton(
            R.drawable.ic_restart_nfc,
            0,
            { refreshReadingState() },
            ContextCompat.getColor(this, R.color.graphics_primary)
        )
    }

    override fun onConnected(connection: DeviceConnection) {
        // Reuse the logic to handle a detected NFC tag
        startReading()
    }

    /**
     * While the tunnel is open, the chunk count comes from the device version, chip type,
     * converter mode and the size of the matching profile's property list. Otherwise a fixed 2 is
     * used. The result goes to `updateProgress` with the same 0.9 that `showPoweredProgress`
     * finishes at.
     */
    override fun onDeviceStateChanged(state: DeviceState) {
        // Number of chunks still to be read
        val pending = if (state.tunnelState.isOpen()) {
            val deviceProfile = deviceProfileFactory.findProfile(state.deviceVersion)
            val numberOfRequiredReadChunks = DatapoolChunkCalculator.readChunkCount(
                state.deviceVersion,
                state.nfcChipType,
                isConverterMode(),
                deviceProfile.properties.size
            )
            numberOfRequiredReadChunks
        } else {
            2
        }

        // Update progress
        stateUi.updateProgress(pending, 0.9)
    }

    /**
     * Debug entries are removed and then added again on each preparation. The reload item is only
     * made visible, because it comes from the menu resource.
     */
    override fun onDebugMenuPrepared(menu: Menu) {
        if (appSettings.isDebugMenuEnabled()) {
            removeDebugMenu(menu)
            addDebugMenuEntries(menu)
        }
        if (appSettings.isProfileReloadEnabled()) {
            menu.findItem(R.id.action_reload_profiles)?.isVisible = true
        }
    }

    /**
     * The debug setting is checked again here because subclasses can call this protected method
     * directly. The converter menu resource is inflated only when the converter is supported.
     */
    protected fun addDebugMenuEntries(menu: Menu) {
        if (!appSettings.isDebugMenuEnabled()) {
            return
        }
        menuInflater.inflate(R.menu.dummy_scan_menu, menu)
        if (appSettings.isConverterSupported()) {
            menuInflater.inflate(R.menu.dummy_scan_menu_converter, menu)
        }

        // Fill dummy simulation entries asynchronously
        debugMenuJob?.cancel()
        debugMenuJob = lifecycleScope.launch {
            // Fake menu item for profile loading state
            menu.add(R.id.dummyMenuGroup_debug, R.string.dialog_message_loading_profiles, 0, R.string.dialog_message_loading_profiles)

            // Profiles are listed on the IO dispatcher. Everything after this line runs back on
            // the main dispatcher, where menu changes are made.
            val profiles = withContext(Dispatchers.IO) { deviceProfileFactory.listProfiles() }

            menu.removeItem(R.string.dialog_message_loading_profiles)
            val internalMenu = menu.addSubMenu(R.id.dummyMenuGroup_debug, R.string.dummyMenu_simulate_internal, 0, R.string.dummyMenu_simulate_internal)
                .apply { setHeaderTitle(buildSimulateTitle()) }
            val externalMenu = menu.addSubMenu(R.id.dummyMenuGroup_debug, R.string.dummyMenu_simulate_external, 0, R.string.dummyMenu_simulate_external)
                .apply { setHeaderTitle(buildSimulateTitle()) }

            // Profiles from external storage go to the external submenu and all others to the
            // internal one. Each profile gets a powered and an unpowered entry, plus
            // forced-setpoint and read-only entries when it supports setpoint forcing, so 2 or 4
            // entries in total.
            profiles.forEach { profileDescriptor ->
                val subMenu = if (profileDescriptor.origin == DeviceProfile.ProfileOrigin.EXTERNAL_STORAGE) externalMenu else internalMenu

                // The type code is printed as at least two uppercase hex digits and the variant as
                // at least six. For example, typeCode 10, variantCode 255 and name "A" give
                // "0Ax0000FF A".
                val titlePrefix = String.format("%02Xx%06X %s", profileDescriptor.typeCode, profileDescriptor.variantCode, profileDescriptor.name)
                subMenu.add(
                    R.id.dummyMenuGroup_debug,
                    0,
                    0,
                    MenuTitle.of(titlePrefix + getString(R.string.dummyMenu_simulate_power_short))
                )
                    .apply {
                        // Power up
                        val flags = EnumSet.of(ConfigurationFactory.Flag.POWERED)
                        setOnMenuItemClickListener(createSimulateListener(profileDescriptor, flags))
                    }

                if (profileDescriptor.supportsSetpointForcing) {
                    subMenu.add(
                        R.id.dummyMenuGroup_debug,
                        0,
                        0,
                        MenuTitle.of(titlePrefix + getString(R.string.dummyMenu_simulate_setpointWithForce) + getString(R.string.dummyMenu_simulate_power_short))
                    )
                        .apply {
                            // Power up with setpoint forced
                            val flags = EnumSet.of(ConfigurationFactory.Flag.POWERED, ConfigurationFactory.Flag.FORCED_SETPOINT)
                            setOnMenuItemClickListener(createSimulateListener(profileDescriptor, flags))
                        }

                    subMenu.add(
                        R.id.dummyMenuGroup_debug,
                        0,
                        0,
                        MenuTitle.of(titlePrefix + getString(R.string.dummyMenu_simulate_readOnly) + getString(R.string.dummyMenu_simulate_power_short))
                    )
                        .apply {
                            // Power up read-only
                            val flags = EnumSet.of(ConfigurationFactory.Flag.POWERED, ConfigurationFactory.Flag.READ_ONLY)
                            setOnMenuItemClickListener(createSimulateListener(profileDescriptor, flags))
                        }
                }

                subMenu.add(
                    R.id.dummyMenuGroup_debug,
                    0,
                    0,
                    titlePrefix + getString(R.string.dummyMenu_simulate_unpower_short)
                )
                    .apply {
                        // Unpowered
                        val flags = EnumSet.of(ConfigurationFactory.Flag.UNPOWERED)
                        setOnMenuItemClickListener(createSimulateListener(profileDescriptor, flags))
                    }
            }

            // The external submenu stays empty when no listed profile came from external storage.
            // It is then removed by the string resource id it was added with.
            if (!externalMenu.hasVisibleItems()) {
                // Hide the empty external profiles menu
                menu.removeItem(R.string.dummyMenu_simulate_external)
            }
            // Clearing the job here means the next call has nothing left to cancel once filling
            // has finished.
            debugMenuJob = null
        }
    }

    private fun createSimulateListener(
        profileDescriptor: ProfileDescriptor,
        fakeScanParams: EnumSet<ConfigurationFactory.Flag>
    ): MenuItem.OnMenuItemClickListener {
        // Each entry captures its own profile and flag set. Returning true marks the click as
        // handled.
        return MenuItem.OnMenuItemClickListener {
            simulateProfile(profileDescriptor.typeCode, profileDescriptor.variantCode, fakeScanParams)
            true
        }
    }

    /**
     * Only the powered label is bold. It is followed by "/" and the plain unpowered label.
     */
    private fun buildSimulateTitle(): SpannableStringBuilder = SpannableStringBuilder()
        .append(getString(R.string.dummyMenu_simulate_power), StyleSpan(Typeface.BOLD), 0)
        .append("/")
        .append(getString(R.string.dummyMenu_simulate_unpower))

    /**
     * While a read is running, back cancels it and the activity stays open.
     */
    override fun onBackPressed() {
        if (scanning) {
            cancelPendingRead()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before `super.onCreate` so the injected fields are already set for
        // anything the base class does while it is created.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
    }

    /**
     * The superclass gets the first chance at the item. The debug items here force a UI state
     * without any read, and unknown ids return false.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (super.onOptionsItemSelected(item)) {
            return true
        }

        val itemId = item.itemId
        if (itemId == R.id.dummyMenu_showReady) {
            stateUi.setState(WriteState.READY)
        } else if (itemId == R.id.dummyMenu_showReading) {
            stateUi.setState(WriteState.READING)
            showReadingProgress()
        } else if (itemId == R.id.dummyMenu_showReadError_tryAgain) {
            stateUi.setState(WriteState.ERROR_TRY_AGAIN)
        } else if (itemId == R.id.dummyMenu_showReadError_powerOn) {
            stateUi.setState(WriteState.ERROR_POWER_ON)
        } else if (itemId == R.id.dummyMenu_showReadError_unsupportedDevice) {
            stateUi.setState(WriteState.ERROR_PROFILE_MISMATCH)
        } else if (itemId == R.id.dummyMenu_showReadError_unsupportedTag) {
            stateUi.setState(WriteState.ERROR_UNSUPPORTED_TAG)
        } else if (itemId == R.id.dummyMenu_showConverterOff) {
            stateUi.setState(WriteState.CONVERTER_OFF)
        } else if (itemId == R.id.dummyMenu_showConverterPowerSaving) {
            stateUi.setState(WriteState.CONVERTER_POWER_SAVING)
        } else if (itemId == R.id.action_reload_profiles) {
            indexProfiles(true)
        } else {
            return false
        }
        return true
    }

    override fun onPause() {
        super.onPause()
        // The listener is only added in `onResume` when no simulation request was pending, so it
        // is removed here on every pause.
        nfcController.removeListener(this)
    }

    override fun onResume() {
        super.onResume()

        // The demo request is handled once. After it is cleared, a later resume takes the NFC
        // path, and this resume neither adds the listener nor indexes profiles.
        demoModeSettings.simulationRequest?.let { request ->
            // Handle simulated detection
            demoModeSettings.simulationRequest = null // do it only once
            val typeCode = request.typeCode
            val variantCode = request.variantCode
            val flags = EnumSet.of(if (request.isPowered) ConfigurationFactory.Flag.POWERED else ConfigurationFactory.Flag.UNPOWERED)

            simulateProfile(typeCode, variantCode, flags)
        } ?: run {
            // Handle NFC state
            nfcController.addListener(this)

            // In converter mode a connection starts a read right away. Without converter mode, a
            // connected tag waits on the NFC_TAG_CONNECTED state for the restart button. While a
            // scan is running the state is left as it is. In converter mode with no connection, no
            // state is set.
            if (nfcController.isConnected() && isConverterMode()) {
                startReading()
            } else if (nfcController.isConnected() && !isConverterMode() && !scanning) {
                stateUi.setState(WriteState.NFC_TAG_CONNECTED)
            } else if (!isConverterMode() && !scanning) {
                stateUi.setState(WriteState.READY)
            }

            indexProfiles(false)
        }
    }

    override fun onStop() {
        super.onStop()

        // ensure pending read command is cancelled before leaving activity.
        cancelPendingRead()
    }

    /**
     * Returns true only when a read was still running and cancellation was requested. The shown
     * callers ignore the return value.
     */
    private fun cancelPendingRead(): Boolean {
        if (pendingRead?.isDone == false) {
            pendingRead?.cancel(true)
            return true
        }
        return false
    }

    /**
     * After a cancel, converter mode takes priority over a connected tag, and READY is the
     * fallback.
     */
    protected fun onReadCancelled() {
        resetReading()
        stateUi.setState(
            when {
                isConverterMode() -> WriteState.CONVERTER_POWER_SAVING
                nfcController.isConnected() -> WriteState.NFC_TAG_CONNECTED
                else -> WriteState.READY
            }
        )
    }

    /**
     * Scanning a tag has failed.
     *
     * In case the default state is overridden, do not force the state (dialog).
     *
     * @param cause Reason, why the read failed
     * @param state Override scan failed state (optional)
     */
    protected open fun onScanFailed(cause: Exception, state: ActivityCapabilities?) {
        // ERROR_TRY_AGAIN is set first so that any cause not mapped below still ends in an error
        // state. A wrong-device hint changes the state only for a `MismatchException`, since only
        // that type carries the actual and expected values used in the state text.
        logger.warn(
            "Scanning failed (%s): %s",
            ExceptionUtils.describe(cause),
            cause.stackTraceToString()
        )
        // Every failure is recorded in the error log, including those with an overridden state.
        errorLog.add(ErrorCodes.readFailed())

        // Default error state - at least as explicit fallback
        stateUi.setState(WriteState.ERROR_TRY_AGAIN)

        if (state != null) {
            // Use overridden error state
            stateUi.setState(state)
        } else if (cause is DeviceException) {
            when (cause.hint) {
                DeviceException.ErrorHint.TURN_POWER_ON ->
                    stateUi.setState(WriteState.ERROR_POWER_ON)
                DeviceException.ErrorHint.PROFILE_MISMATCH ->
                    stateUi.setState(WriteState.ERROR_PROFILE_MISMATCH)
                DeviceException.ErrorHint.WRONG_DEVICE_TYPE, DeviceException.ErrorHint.WRONG_DEVICE -> {
                    if (cause is DeviceException.MismatchException) {
                        val errorState = WriteState.ERROR_WRONG_TYPE
                        setStateText(errorState, cause.actual, cause.expected)
                        stateUi.setState(errorState)
                    }
                }
                DeviceException.ErrorHint.UNSUPPORTED_TAG ->
                    stateUi.setState(WriteState.ERROR_UNSUPPORTED_TAG)
                DeviceException.ErrorHint.EEPROM_UNINITIALIZED ->
                    stateUi.setState(WriteState.ERROR_EEPROM_UNINITIALIZED)
                else -> logger.debug("Ignoring ReadWriteException cause on scan failed: %s", cause.hint)
            }
        } else {
            logger.debug("Ignoring Exception cause on scan failed: %s", cause.toString())
        }
    }

    /**
     * Called with the configuration read on a successful scan.
     * The default implementation does nothing.
     */
    protected open fun onScanSucceeded(configuration: DeviceConfiguration2) {}

    private fun showReadingProgress() {
        stateUi.startProgress(1, 0.2)
    }

    private fun showPoweredProgress() {
        stateUi.finishProgress(0.9)
    }

    /**
     * The serialized configuration travels under the "data" extra.
     */
    protected fun createConfigurationIntent(configuration: DeviceConfiguration2): Intent {
        val intent = Intent(this, ConfigurationActivity::class.java)
        intent.putExtra("data", configuration.serialize())
        return intent
    }

    /**
     * This catches both the simulation path and any subclass that opens `ConfigurationActivity`.
     * The null check on `component` matters because intents built only from an action, like
     * `createIntent`'s, have no class name.
     */
    override fun startActivity(intent: Intent) {
        super.startActivity(intent)

        // Show the reading state when the configuration activity is started.
        if (stateUi.currentState != WriteState.READING &&
            intent.component != null &&
            ConfigurationActivity::class.java.name == intent.component!!.className
        ) {
            stateUi.setState(WriteState.READING)
        }
    }

    /**
     * Both callbacks end the read: a cancel goes to `onReadCancelled`, and completion resets the
     * read before passing the result to the success or failure handler.
     */
    private inner class ReadResultCallback : TaskCallback<DeviceConfiguration2> {
        override fun onCancelled() {
            // reading was cancelled
            onReadCancelled()
        }

        override fun onCompleted(result: ReadResult<DeviceConfiguration2>) {
            resetReading()
            if (result.isSuccessful) {
                val configuration = result.resultValue
                onScanSucceeded(configuration)
            } else {
                onScanFailed(result.exception, null)
            }
        }
    }
}
