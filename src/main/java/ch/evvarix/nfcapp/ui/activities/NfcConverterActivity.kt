/*
 * Base activity for screens that read and write devices over NFC, either directly or through a
 * Bluetooth converter, where every step is shown as a state held by a MessageDialogController.
 * initStates registers the state definitions through the inner builders. onCreate, onResume and
 * refreshStateUi then fill in their placeholder arguments and buttons, depending on whether the
 * converter path is available. Converter callbacks (start, disconnect, power saving, power down,
 * firmware update) move the shown state. pendingConverterUpdate records that a connection was
 * requested with a state update, so onConverterStarted then replaces even an error state.
 * resumeScheduled is cleared on each onResume and makes the pause-time converter shutdown run at
 * most once per resumed period.
 */
package ch.evvarix.nfcapp.ui.activities

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Vibrator
import android.view.Menu
import android.view.View
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import base.ProfileStore
import bluetooth.BluetoothConverterConnectionHandler
import bluetooth.BluetoothConverterManager
import bluetooth.BluetoothSettingsHelper
import bluetooth.ConverterListener
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.profile.DeviceProfileFactory
import ch.evvarix.nfcapp.ui.activities.MessageDialogController.StateDefinition
import ch.evvarix.nfcapp.ui.activities.WriteState as ActivityCapabilities
import ch.ergon.android.util.Logger2.LogTag as Logger
import app.device.config.DeviceConnection
import app.device.config.NfcCheckDialog
import notice.UserNotice
import javax.inject.Provider as ValueProvider
import app.device.session.VibrationTask
import java.util.concurrent.atomic.AtomicBoolean

abstract class NfcConverterActivity :
    ProfileStore(),
    ConverterListener,
    FirmwareUpdateController.UpdateCallback {

    companion object {
        private val logger: Logger = Logger(NfcConverterActivity::class.java)

        private fun doNothing() {
            // Intentionally empty.
        }

        /**
         * Used as the cancel callback when the user declines to turn on Bluetooth. Clearing the
         * stored converter comes first, so the refresh that follows and the READY state no longer
         * reflect that converter.
         */
        private fun resetAndShowReady(activity: NfcConverterActivity) {
            activity.preferences.setBluetoothConverter(null)
            activity.refreshStateUi()
            activity.stateUi.showState(ActivityCapabilities.READY)
        }

        /**
         * Button handler of the power-saving state: setConverterState resets the converter
         * connection and shows READY, and does nothing when Bluetooth is unavailable.
         */
        private fun onRestartNfcClicked(
            activity: NfcConverterActivity,
            @Suppress("UNUSED_PARAMETER") view: View,
        ) {
            activity.setConverterState(ActivityCapabilities.READY)
        }

        /**
         * Retry button handler for non-exitable converter states; it resets the connection and
         * reconnects with a state update requested.
         */
        private fun onRetryClicked(
            activity: NfcConverterActivity,
            @Suppress("UNUSED_PARAMETER") view: View,
        ) {
            activity.reconnectConverter()
        }

        /**
         * Only way out of the notice dialog, since that dialog is not cancelable, so closing it is
         * what marks the notice as read.
         */
        private fun onNoticeDismissed(
            activity: NfcConverterActivity,
            @Suppress("UNUSED_PARAMETER") dialogInterface: DialogInterface,
            @Suppress("UNUSED_PARAMETER") which: Int,
        ) {
            activity.userNotice.markAsRead()
        }

        private fun onNoticeButtonClicked(
            activity: NfcConverterActivity,
            @Suppress("UNUSED_PARAMETER") view: View,
        ) {
            activity.showImportantNoticeDialog()
        }

        /**
         * Body of the runnable handed out by getResumeRunnable. It stops the running operation
         * before disconnecting, and does both only while the flag is still set and the shared
         * manager's owner is this very instance (identity check), so a pause does not tear down a
         * converter that another activity has taken over.
         */
        private fun resumeAfterPendingUpdate(activity: NfcConverterActivity) {
            if (activity.resumeScheduled.get() && activity.bluetoothConverterManager.owner === activity) {
                activity.stopConverterOperation()
                activity.stopConverterIfConnected()
            }
        }
    }

    /**
     * Selector values used by the builders' mode-dependent providers: CONVERTER while
     * isBluetoothAvailable() holds, DIRECT_NFC otherwise.
     */
    enum class ConverterMode {
        DIRECT_NFC,
        CONVERTER,
    }

    protected lateinit var vibrateCommand: VibrationTask
    lateinit var vibrator: Vibrator
    lateinit var bluetoothConverterConnectionHandler: BluetoothConverterConnectionHandler
    lateinit var bluetoothConverterManager: BluetoothConverterManager
    lateinit var bluetoothSettingsHelper: BluetoothSettingsHelper
    /**
     * Set by startConverterConnection when a state update is requested, and cleared by every
     * start, power-saving or power-down callback.
     */
    private var pendingConverterUpdate = false
    /**
     * Atomic flag reset to false in onResume and set by the first getResumeRunnable call, so at
     * most one non-empty shutdown runnable is produced per resume.
     */
    private val resumeScheduled = AtomicBoolean(false)
    lateinit var bluetoothConverterUpdateUi: FirmwareUpdateController

    /**
     * Created at construction with this activity as its context; its connection-settings entry
     * opens the same screen as the layout button.
     */
    private val connectionSettingsHelper: NfcCheckDialog = NfcCheckDialog(
        this,
        NfcCheckDialog.OpenConnectionSettingsInfo(R.string.connection_settings) {
            openConnectionSettings()
        },
    )

    private fun openConnectionSettings() {
        startActivity(ConnectionSettingsActivity.createIntent(applicationContext))
    }

    /**
     * If Bluetooth is off, enabling it is requested and declining falls back to resetAndShowReady.
     * Otherwise the converter connection starts with the subclass's auto-reconnect choice as its
     * state-update flag.
     */
    private fun checkBluetoothAndConnect() {
        val onCancel = Runnable { resetAndShowReady(this) }
        if (!bluetoothSettingsHelper.isEnabled()) {
            bluetoothSettingsHelper.requestEnable(this, onCancel)
        } else {
            startConverterConnection(isAutoReconnectEnabled())
        }
    }

    private fun stopConverterIfConnected() {
        if (isBluetoothAvailable()) {
            bluetoothConverterManager.disconnect()
        }
    }

    /**
     * Assigned only in onCreate, so no member that uses it may run before onCreate.
     */
    lateinit var stateUi: MessageDialogController
        private set
    lateinit var userNotice: UserNotice
    protected lateinit var deviceProfileFactory: DeviceProfileFactory
    protected lateinit var cloudStateUiHandler: CloudStatusBanner

    protected abstract val layoutResId: Int

    /**
     * Looked up on every access, so subclasses with a different layout can override it to point at
     * their own view.
     */
    protected open val overlayMessageView: TextView
        get() = findViewById(R.id.overlay_message_text_view)

    /**
     * Passed as the state-update flag when connecting on resume or back press; subclasses
     * returning false stop those connections from setting pendingConverterUpdate.
     */
    protected open fun isAutoReconnectEnabled(): Boolean = true

    private fun showImportantNoticeDialog() {
        AlertDialog.Builder(this, R.style.EvvarixDialogStyle)
            .setTitle(R.string.important_notice_title)
            .setMessage(userNotice.getText())
            .setCancelable(false)
            .setPositiveButton(R.string.button_close) { dialog, which ->
                onNoticeDismissed(this, dialog, which)
            }
            .show()
    }

    protected fun onAfterStateRefresh() {
        // Intentionally empty.
    }

    /**
     * True only while the converter path is available and the manager reports itself busy.
     */
    protected fun isConverterSessionActive(): Boolean = isBluetoothAvailable() && bluetoothConverterManager.isBusy()

    /**
     * Registers each state definition once; subclasses may override to add more. States built with
     * setMessages pick the direct-NFC or converter text when shown, not here. Each "?" argument is
     * a placeholder that refreshStateUi or setStateText replaces later.
     */
    protected open fun initStates() {
        stateUi.defineState(
            ActivityCapabilities.READING,
            ProgressStateBuilder()
                .setTitleResources(R.string.scan_progress_title, R.string.empty)
                .setMessages(R.string.scan_progress_message, R.string.scan_progress_message_converter)
                .build(),
        )

        // Its single "?" argument is replaced with the stored converter's name by refreshStateUi.
        stateUi.defineState(
            ActivityCapabilities.CONVERTER_OFF,
            WaitingStateBuilder()
                .setTitleResources(R.string.start_view_title_waiting, R.string.empty)
                .setMessage(R.string.start_view_msg_waiting)
                .setMessageArgs(Array(1) { "?" })
                .setDrawable(R.drawable.converter_switch_on_animation)
                .build(),
        )
        stateUi.defineState(
            ActivityCapabilities.CONVERTER_POWER_SAVING,
            WaitingStateBuilder()
                .setTitleResources(R.string.power_saving_title, R.string.empty)
                .setMessage(R.string.power_saving_msg)
                .setDrawable(R.drawable.converter_power_saving_animation)
                .build(),
        )
        // The button is attached after definition, looked up by key; a 0 label resource is passed
        // as the text argument.
        stateUi.stateDefinition(ActivityCapabilities.CONVERTER_POWER_SAVING)?.setButton(
            R.drawable.ic_restart_nfc,
            0,
            {
                onRestartNfcClicked(this, it)
            },
            ContextCompat.getColor(this, R.color.graphics_primary),
        )

        stateUi.defineState(
            ActivityCapabilities.CONVERTER_UPDATE,
            ProgressStateBuilder()
                .setTitleResources(R.string.empty, R.string.firmware_update_title)
                .setMessage(R.string.firmware_update_msg)
                .build(),
        )

        stateUi.defineState(
            ActivityCapabilities.WRITING,
            ProgressStateBuilder()
                .setTitleResources(R.string.transmit_progress_title, R.string.empty)
                .setMessages(R.string.transmit_progress_message, R.string.transmit_progress_message_converter)
                .build(),
        )

        stateUi.defineState(
            ActivityCapabilities.ERROR_TRY_AGAIN,
            ErrorStateBuilder()
                .setTitleResources(R.string.scan_error_title, R.string.empty)
                .setMessages(R.string.scan_error_message_try_again, R.string.scan_error_message_try_again_converter)
                .build(),
        )

        stateUi.defineState(
            ActivityCapabilities.ERROR_POWER_ON,
            ErrorStateBuilder()
                .setTitleResources(R.string.scan_error_title, R.string.empty)
                .setMessage(R.string.scan_error_message_power_on)
                .build(),
        )

        stateUi.defineState(
            ActivityCapabilities.ERROR_PROFILE_MISMATCH,
            ErrorStateBuilder()
                .setTitleResources(R.string.scan_error_title, R.string.empty)
                .setMessage(R.string.scan_error_message_unsupported_device)
                .setMessageArgs(arrayOf(getString(R.string.app_name)))
                .build(),
        )

        // Two placeholders, meant to be filled through setStateText.
        stateUi.defineState(
            ActivityCapabilities.ERROR_WRONG_TYPE,
            ErrorStateBuilder()
                .setTitleResources(R.string.transmit_error_wrongType_title, R.string.empty)
                .setMessage(R.string.transmit_error_wrongType_message)
                .setMessageArgs(arrayOf("?", "?"))
                .build(),
        )

        stateUi.defineState(
            ActivityCapabilities.ERROR_NOT_NEW_DEVICE,
            ErrorStateBuilder()
                .setTitleResources(R.string.transmit_error_wrongDevice_title, R.string.empty)
                .setMessage(R.string.transmit_error_device_already_used_message)
                .build(),
        )

        stateUi.defineState(
            ActivityCapabilities.ERROR_WRITE_FAILED,
            ErrorStateBuilder()
                .setTitleResources(R.string.transmit_error_writeFailed_title, R.string.empty)
                .setMessages(R.string.transmit_error_writeFailed_message, R.string.transmit_error_writeFailed_message_converter)
                .build(),
        )
        stateUi.defineState(
            ActivityCapabilities.ERROR_WRITE_WRONG_POWER_STATE,
            ErrorStateBuilder()
                .setTitleResources(R.string.transmit_error_writeFailed_title, R.string.empty)
                .setMessage(R.string.transmit_error_wrongPowerState_message)
                .build(),
        )

        stateUi.defineState(
            ActivityCapabilities.ERROR_VALUES_NOT_SET,
            ErrorStateBuilder()
                .setTitleResources(R.string.transmit_error_writeValuesNotWritten_title, R.string.empty)
                .setMessage(R.string.transmit_error_writeValuesNotWritten_message)
                .setMessageArgs(arrayOf("?"))
                .build(),
        )
        // Two placeholders as well; with setMessages, the converter variant of the text is used
        // while Bluetooth is available.
        stateUi.defineState(
            ActivityCapabilities.ERROR_WRONG_DEVICE,
            ErrorStateBuilder()
                .setTitleResources(R.string.transmit_error_wrongDevice_title, R.string.empty)
                .setMessages(R.string.transmit_error_wrongDevice_message, R.string.transmit_error_wrongDevice_message_converter)
                .setMessageArgs(arrayOf("?", "?"))
                .build(),
        )

        stateUi.defineState(
            ActivityCapabilities.ERROR_WRONG_POWER_STATE,
            ErrorStateBuilder()
                .setTitleResources(R.string.transmit_error_writeFailed_title, R.string.empty)
                .setMessage(R.string.transmit_error_wrongPowerState_message)
                .build(),
        )

        stateUi.defineState(
            ActivityCapabilities.ERROR_UNSUPPORTED_TAG,
            ErrorStateBuilder()
                .setTitleResources(R.string.scan_error_title, R.string.empty)
                .setMessage(R.string.scan_error_message_unsupported_tag)
                .setMessageArgs(arrayOf(getString(R.string.app_name)))
                .build(),
        )
        stateUi.defineState(
            ActivityCapabilities.ERROR_EEPROM_UNINITIALIZED,
            ErrorStateBuilder()
                .setTitleResources(R.string.scan_error_title, R.string.empty)
                .setMessage(R.string.scan_error_message_eeprom_uninitialized)
                .build(),
        )
        stateUi.setButtonOptions(preferences.isNfcEnabled, true)
    }

    /**
     * Replaces the current state with CONVERTER_OFF unless an error is shown and no state update
     * was requested. For example, an ERROR_WRITE_FAILED screen stays after an automatic start, but
     * after startConverterConnection(true) the pending flag forces CONVERTER_OFF. The flag is then
     * cleared and the firmware update UI stopped in either case.
     */
    override fun onConverterStarted() {
        if (pendingConverterUpdate || !stateUi.currentState.isError()) {
            stateUi.showState(ActivityCapabilities.CONVERTER_OFF)
        }
        pendingConverterUpdate = false
        bluetoothConverterUpdateUi.stop()
    }

    /**
     * Acts only when Bluetooth is not available and a progress state is shown: it signals the lost
     * connection and pauses the progress instead of finishing it.
     */
    override fun onConverterDisconnected(connection: DeviceConnection) {
        if (!isBluetoothAvailable() && stateUi.currentState.isInProgress) {
            vibrateAndShowLostConnection()
            stateUi.pauseProgress()
        }
    }

    /**
     * The estimated duration goes straight to the progress bar of the update state, which must be
     * shown first.
     */
    override fun onVersionSelected(estimatedDurationInSeconds: Int) {
        stateUi.showState(ActivityCapabilities.CONVERTER_UPDATE)
        stateUi.startProgress(estimatedDurationInSeconds)
    }

    /**
     * Guarded so that no dialog is built on an activity that is finishing or already destroyed.
     */
    override fun showLowBatteryWarning() {
        if (!isFinishing && !isDestroyed) {
            logger.debug("Showing low battery warning dialog")
            androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle(R.string.battery_warning_title)
                .setMessage(R.string.battery_warning_msg)
                .setPositiveButton(android.R.string.ok, null)
                .create()
                .show()
        }
    }

    protected open fun onDebugMenuPrepared(menu: Menu) {
        // Empty by default; subclasses may add debug entries.
    }

    /**
     * Removes the whole debug group and hides the reload entry, which may lie outside that group;
     * a missing item is skipped.
     */
    protected fun removeDebugMenu(menu: Menu) {
        menu.removeGroup(R.id.dummyMenuGroup_debug)
        menu.findItem(R.id.action_reload_profiles)?.isVisible = false
    }

    /**
     * super is not called, so the system never finishes the activity by itself here. A converter
     * state that forbids exit turns back into a reconnect (or READY without Bluetooth), and only
     * other states call finish().
     */
    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        if (!isStateActionable(stateUi.currentState)) {
            if (isBluetoothAvailable()) {
                startConverterConnection(isAutoReconnectEnabled())
            } else {
                stateUi.showState(ActivityCapabilities.READY)
            }
        } else {
            finish()
        }
    }

    fun onConnectionSettingsButtonClicked(view: View) {
        openConnectionSettings()
    }

    /**
     * The layout must be set before stateUi is built. cloudStateUiHandler is lateinit and must
     * already be assigned when super.onCreate returns, or the constructor call fails. States are
     * defined before the first one is shown.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutResId)
        stateUi = MessageDialogController(this, cloudStateUiHandler)
        initStates()
        stateUi.showState(ActivityCapabilities.READY)
    }

    /**
     * Without the converter path, any change in connection state hides the overlay hint and
     * finishes progress at 0.0.
     */
    override fun onConnectionStateChanged(connection: DeviceConnection) {
        if (!isBluetoothAvailable()) {
            hideOverlayMessage()
            stateUi.finishProgress(0.0)
        }
    }

    /**
     * Runs the pause-time shutdown. If getResumeRunnable was already called since the last resume,
     * this call receives the empty runnable instead.
     */
    override fun onPause() {
        super.onPause()
        getResumeRunnable().run()
        hideOverlayMessage()
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        super.onPrepareOptionsMenu(menu)
        if (preferences.isDebugEnabled) {
            onDebugMenuPrepared(menu)
        } else {
            removeDebugMenu(menu)
        }
        return true
    }

    /**
     * The base handling runs first, and only the converter path forwards the result to the
     * connection handler.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (isBluetoothAvailable()) {
            bluetoothConverterConnectionHandler.onPermissionsResult(this)
        }
    }

    /**
     * The UI is refreshed before connecting, so converter states already carry the converter name.
     * Clearing resumeScheduled here re-arms the single shutdown for the next pause.
     */
    override fun onResume() {
        super.onResume()
        refreshStateUi()
        resumeScheduled.set(false)
        if (isBluetoothAvailable()) {
            checkBluetoothAndConnect()
        } else {
            // Without the converter, the NFC dialog is offered unless disabled in preferences, and
            // any converter state left on screen falls back to READY.
            if (!preferences.disableNfcCheck()) {
                connectionSettingsHelper.showNfcDialog(preferences.isNfcEnabled)
            }
            if (stateUi.currentState.isConverterState()) {
                stateUi.showState(ActivityCapabilities.READY)
            }
        }
        if (!stateUi.currentState.isInProgress) {
            stateUi.finishProgress(0.0)
        }
        if (userNotice.shouldShowDialog()) {
            showImportantNoticeDialog()
        }
    }

    /**
     * Does nothing at all while NFC is disabled in preferences. Otherwise it fills the converter
     * name, sets or clears the READY notice button, runs the subclass hook and then shows or hides
     * the retry buttons.
     */
    private fun refreshStateUi() {
        if (!preferences.isNfcEnabled) {
            return
        }
        // With Bluetooth available, a stored converter is required; the !! throws if
        // getBluetoothConverter() returns null.
        val converterName: String = if (isBluetoothAvailable()) {
            preferences.getBluetoothConverter()!!.name
        } else {
            "?"
        }
        stateUi.stateDefinition(ActivityCapabilities.CONVERTER_OFF)?.setArgs(converterName)

        if (userNotice.isUnread()) {
            stateUi.stateDefinition(ActivityCapabilities.READY)?.setButton(
                R.drawable.ic_health_status_large_warn,
                R.string.important_notice_title,
                {
                    onNoticeButtonClicked(this, it)
                },
                ContextCompat.getColor(this, R.color.error),
            )
        } else {
            // Zero resources and a null handler clear the notice button once the notice has been
            // read.
            stateUi.stateDefinition(ActivityCapabilities.READY)?.setButton(0, 0, null, 0)
        }

        onAfterStateRefresh()
        updateRetryButtons(isBluetoothAvailable())
    }

    /**
     * Null arguments become "?", the same placeholder the definitions start with, so a missing
     * value shows as "?" rather than failing.
     */
    fun setStateText(
        state: ConfigurationState,
        vararg arguments: String?,
    ) {
        stateUi.stateDefinition(state)?.setArgs(*arguments.map { it ?: "?" }.toTypedArray())
    }

    /**
     * Targets only converter states that forbid exit (see isStateActionable). When visible, each
     * gets a retry button that reconnects; otherwise their buttons are cleared with zeros and a
     * null handler.
     */
    private fun updateRetryButtons(isVisible: Boolean) {
        val nonTransientStates = stateUi.filterStateDefinitions { state ->
            !isStateActionable(state)
        }

        for (definition in nonTransientStates) {
            if (isVisible) {
                definition.setButton(
                    R.drawable.ic_retry_nfc,
                    0,
                    {
                        onRetryClicked(this, it)
                    },
                    ContextCompat.getColor(this, R.color.error_secondary),
                )
            } else {
                definition.setButton(0, 0, null, 0)
            }
        }
    }

    /**
     * compareAndSet lets only the first caller after onResume get the shutdown runnable; later
     * callers get an empty one. The flag stays set, and resumeAfterPendingUpdate checks it again
     * when the runnable actually runs.
     */
    protected fun getResumeRunnable(): Runnable = if (resumeScheduled.compareAndSet(false, true)) {
        Runnable { resumeAfterPendingUpdate(this) }
    } else {
        Runnable { doNothing() }
    }

    /**
     * A state is actionable if it is not a converter state, or if it is one that allows exit. Back
     * press and the retry buttons depend on this split.
     */
    protected fun isStateActionable(currentUiState: ConfigurationState): Boolean =
        !currentUiState.isConverterState() || currentUiState.isExitAllowed()

    /**
     * The state is shown before tryEnterPowerSaving, and its result is ignored, so the
     * power-saving screen appears even with no converter connected.
     */
    override fun onConverterPowerSaving() {
        pendingConverterUpdate = false
        stateUi.showState(ActivityCapabilities.CONVERTER_POWER_SAVING)
        tryEnterPowerSaving()
    }

    /**
     * With a connected converter, the update request is offered and power saving is shown.
     * Otherwise the connection is reset and READY shown, which setConverterState skips entirely
     * when Bluetooth is unavailable.
     */
    override fun onConverterPowerDown() {
        pendingConverterUpdate = false
        if (tryEnterPowerSaving()) {
            stateUi.showState(ActivityCapabilities.CONVERTER_POWER_SAVING)
        } else {
            setConverterState(ActivityCapabilities.READY)
        }
    }

    /**
     * Returns true only when the converter is connected, after asking the update UI to show its
     * request.
     */
    private fun tryEnterPowerSaving(): Boolean {
        var isPowerSavingEnabled = false
        if (bluetoothConverterManager.isConnected()) {
            bluetoothConverterUpdateUi.showUpdateRequest(this)
            isPowerSavingEnabled = true
        }
        return isPowerSavingEnabled
    }

    /**
     * Compares by identity with the power-saving state object, and requires the converter to be
     * disconnected.
     */
    protected fun isPowerSavingActive(): Boolean =
        isBluetoothAvailable() &&
            !bluetoothConverterManager.isConnected() &&
            stateUi.currentState === ActivityCapabilities.CONVERTER_POWER_SAVING

    /**
     * Without the converter path this is a no-op, even for a non-null state. A null state means
     * only resetting the connection, as reconnectConverter does.
     */
    protected fun setConverterState(newState: ConfigurationState?) {
        if (isBluetoothAvailable()) {
            bluetoothConverterManager.resetConnection()
            if (newState != null) {
                stateUi.showState(newState)
            }
        }
    }

    protected fun stopConverterOperation() {
        if (isBluetoothAvailable()) {
            bluetoothConverterManager.stopOperation()
        }
    }

    /**
     * Ignored unless the activity is resumed, so hints raised while paused are dropped.
     */
    open fun showOverlayMessage(text: String) {
        if (isResumed) {
            val view = overlayMessageView
            view.text = text
            view.visibility = View.VISIBLE
        }
    }

    /**
     * Resets without changing the shown state, then connects with a state update, so
     * onConverterStarted will show CONVERTER_OFF even over an error.
     */
    private fun reconnectConverter() {
        setConverterState(null)
        startConverterConnection(true)
    }

    /**
     * Repeat index -1 makes the pattern play once without looping.
     */
    fun vibrateAndShowLostConnection() {
        vibrator.vibrate(VibrationTask.singlePulsePattern(), -1)
        showOverlayMessage(getString(R.string.hint_lost_nfc_connection))
    }

    /**
     * The flag is only ever set here, never cleared, so a false request leaves an earlier pending
     * update in place.
     */
    private fun startConverterConnection(triggerConverterStateUpdate: Boolean) {
        if (triggerConverterStateUpdate) {
            pendingConverterUpdate = true
        }
        bluetoothConverterManager.connect(this, triggerConverterStateUpdate)
    }

    fun hideOverlayMessage() {
        overlayMessageView.visibility = View.GONE
    }

    /**
     * Returns a single "try again" action whose behaviour matches the back-press fallback:
     * reconnect with Bluetooth, otherwise READY.
     */
    protected fun createRetryButtons(): List<ActionListItem> {
        val label = resources.getString(R.string.error_button_try_again)
        return listOf(
            object : ErrorButton(label) {
                override fun onClick() {
                    if (isBluetoothAvailable()) {
                        reconnectConverter()
                    } else {
                        stateUi.showState(ActivityCapabilities.READY)
                    }
                }
            },
        )
    }

    /**
     * Collects the fields of one state definition. The setters return the same builder for
     * chaining, and build() in each subclass turns the fields into a StateDefinition with its own
     * style.
     */
    abstract inner class StateBuilder {
        var title: String? = null
            private set
        var subTitle: String? = null
            private set
        /**
         * Starts empty, so definitions without arguments pass no spread arguments to
         * StateDefinition.
         */
        var messageArgs: Array<String> = Array(0) { "" }
            private set
        var message: ValueProvider<String>? = null
            private set
        var icon: ValueProvider<Int>? = null
        var dismissible = false
            private set
        var link: String? = null
            private set
        var linkMessage: String? = null
            private set

        abstract fun build(): StateDefinition

        /**
         * The provider gets a selector that checks isBluetoothAvailable() on each call, so the
         * same definition can yield different drawables as the connection path changes.
         */
        fun setDrawableIds(
            @DrawableRes directNfcDrawableId: Int,
            @DrawableRes converterDrawableId: Int,
        ): StateBuilder {
            icon = StateMappedValueProvider(
                { if (isBluetoothAvailable()) ConverterMode.CONVERTER else ConverterMode.DIRECT_NFC },
                ConverterMode.DIRECT_NFC to ConstantProvider(directNfcDrawableId),
                ConverterMode.CONVERTER to ConstantProvider(converterDrawableId),
            )
            return this
        }

        /**
         * Both strings are resolved at once, while the choice between them is left to the
         * selector. For example, READING shows scan_progress_message_converter only while
         * Bluetooth is available.
         */
        fun setMessages(
            @StringRes directNfcMessage: Int,
            @StringRes converterMessage: Int,
        ): StateBuilder {
            val stateMode = { if (isBluetoothAvailable()) ConverterMode.CONVERTER else ConverterMode.DIRECT_NFC }
            val stringProviderNfc: String = resources.getString(directNfcMessage)
            val stringProviderConverter: String = resources.getString(converterMessage)
            message = StateMappedValueProvider(
                stateMode,
                ConverterMode.DIRECT_NFC to ConstantProvider(stringProviderNfc),
                ConverterMode.CONVERTER to ConstantProvider(stringProviderConverter),
            )
            return this
        }

        fun setDrawable(
            @DrawableRes drawableId: Int,
        ): StateBuilder {
            icon = ConstantProvider(drawableId)
            return this
        }

        /**
         * Makes build() pass showAppBar = false.
         */
        fun setDismissible(): StateBuilder {
            dismissible = true
            return this
        }

        fun setLink(link: String): StateBuilder {
            this.link = link
            return this
        }

        fun setLinkMessage(linkMessage: String): StateBuilder {
            this.linkMessage = linkMessage
            return this
        }

        fun setMessage(
            @StringRes message: Int,
        ): StateBuilder {
            val string: String = resources.getString(message)
            this.message = ConstantProvider(string)
            return this
        }

        /**
         * Copies the array so that later changes to the caller's array do not alter the
         * definition.
         */
        fun setMessageArgs(args: Array<String>): StateBuilder {
            messageArgs = args.clone()
            return this
        }

        fun setTitleResources(
            @StringRes title: Int,
            @StringRes subTitle: Int,
        ): StateBuilder {
            this.title = resources.getString(title)
            this.subTitle = resources.getString(subTitle)
            return this
        }

        fun setTitleResAndSubTitle(@StringRes title: Int, subTitle: String): StateBuilder {
            this.title = resources.getString(title)
            this.subTitle = subTitle
            return this
        }

        fun setTitleAndSubTitleRes(title: String, @StringRes subTitle: Int): StateBuilder {
            this.title = title
            this.subTitle = resources.getString(subTitle)
            return this
        }

        /**
         * A vararg String parameter and an Array<String> parameter have the same JVM signature, so
         * this overload needs its own JVM name to compile.
         */
        @JvmName("setMessageArgList")
        fun setMessageArgs(vararg args: String): StateBuilder = setMessageArgs(arrayOf(*args))
    }

    inner class ErrorStateBuilder : StateBuilder() {
        override fun build(): StateDefinition {
            // Error states without their own icon get the attention drawable; the other builders
            // leave a missing icon null.
            if (icon == null) {
                icon = ConstantProvider(R.drawable.ic_attention)
            }
            return StateDefinition(title, subTitle, message, icon, *messageArgs, showAppBar = !dismissible, link = link, linkMessage = linkMessage).also {
                MessageDialogController.applyErrorStyle(this@NfcConverterActivity, it)
            }
        }
    }

    /**
     * Same fields as the error builder, with the progress style applied and no icon default.
     */
    inner class ProgressStateBuilder : StateBuilder() {
        override fun build(): StateDefinition =
            StateDefinition(title, subTitle, message, icon, *messageArgs, showAppBar = !dismissible, link = link, linkMessage = linkMessage).also {
                MessageDialogController.applyProgressStyle(this@NfcConverterActivity, it)
            }
    }

    /**
     * Used for converter waiting states such as CONVERTER_OFF, styled as ready.
     */
    inner class WaitingStateBuilder : StateBuilder() {
        override fun build(): StateDefinition =
            StateDefinition(title, subTitle, message, icon, *messageArgs, showAppBar = !dismissible, link = link, linkMessage = linkMessage).also {
                MessageDialogController.applyReadyStyle(this@NfcConverterActivity, it)
            }
    }

    /** The message arguments given one by one. */
    fun StateBuilder.setMessageArgs(vararg args: String): StateBuilder = setMessageArgs(arrayOf(*args))

    // The builder's calls under the names the MID activation screen uses.
    fun StateBuilder.setTitle(@StringRes title: Int, @StringRes subTitle: Int): StateBuilder = setTitleResources(title, subTitle)

    /**
     * Same behaviour as the vararg setMessageArgs: the arguments are wrapped in an array, which is
     * then copied.
     */
    fun StateBuilder.setMessageArguments(vararg args: String): StateBuilder = setMessageArgs(arrayOf(*args))

    /**
     * Keeps the mode-dependent drawable choice of setDrawableIds.
     */
    fun StateBuilder.setAnimations(@DrawableRes directNfcDrawableId: Int, @DrawableRes converterDrawableId: Int): StateBuilder =
        setDrawableIds(directNfcDrawableId, converterDrawableId)

    fun StateBuilder.setAnimation(@DrawableRes drawableId: Int): StateBuilder = setDrawable(drawableId)

    fun StateBuilder.setLinkUrl(link: String): StateBuilder = setLink(link)

    fun StateBuilder.setLinkAction(linkMessage: String): StateBuilder = setLinkMessage(linkMessage)

    /** The state can't be left while it is shown: no app bar with its back button. */
    fun StateBuilder.disableCancel(): StateBuilder = setDismissible()

    /**
     * Alias for the style-specific build() of whichever builder subclass receives it.
     */
    fun StateBuilder.create(): StateDefinition = build()
}
