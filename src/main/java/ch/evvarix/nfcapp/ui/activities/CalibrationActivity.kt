/*
 * Runs a device calibration flow in which the user prepares, runs and reviews a calibration, and
 * then either writes the result or leaves. The original and edited configurations arrive as intent
 * extras and initialize the injected Calibration. showState drives the flow: each of the
 * preparing, running and reviewing steps restarts a cyclic read loop with its own callback. Each
 * callback checks every read configuration against the initial serial number and the power state,
 * then passes it to calibration. Writing stops the loop, writes and closes with a result, while
 * leaving early restores ForceControl. The field state remembers the last step, so reconnects,
 * resume and converter power-down can show it again.
 */
package ch.evvarix.nfcapp.ui.activities

import app.device.config.DeviceException
import app.device.config.DeviceException.ErrorHint
import app.device.config.DeviceConnection
import app.device.session.CyclicConfigUpdater
import ch.evvarix.nfcapp.R.color
import ch.evvarix.nfcapp.R.drawable
import ch.evvarix.nfcapp.R.id
import ch.evvarix.nfcapp.R.string
import ch.evvarix.nfcapp.cloud.CloudException
import ch.evvarix.nfcapp.cloud.CloudRequestFactory
import ch.evvarix.nfcapp.model.config.ConfigurationIntents as SerializableConfiguration
import configuration.DeviceConfiguration2
import ch.evvarix.nfcapp.profile.DeviceProfileFactory
import ch.evvarix.nfcapp.analytics.AssistantEventLogEntry
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler
import ch.ergon.android.util.Logger2.LogTag as Logger
import ch.evvarix.nfcapp.ui.activities.ConfigurationUiImpl.ScreenSpecs.ScreenSpecBuilder
import ch.evvarix.nfcapp.ui.activities.NfcConverterActivity.WaitingStateBuilder
import ch.evvarix.nfcapp.ui.activities.NfcConverterActivity.ErrorStateBuilder
import ch.evvarix.nfcapp.ui.activities.NfcConverterActivity.ProgressStateBuilder
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import dagger.android.AndroidInjection
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject

class CalibrationActivity : ConfigurationWithMessageActivity() {

    /**
     * Activity state.
     */
    private var state: ActivityCapabilities? = null

    /**
     * Whether an operation which can be aborted by back button is running, i.e. [restoreForceControl] or [writeConfiguration].
     */
    private val operationOngoing = AtomicBoolean(false)

    /**
     * Filled by AndroidInjection.inject in onCreate, which runs before super.onCreate, so every
     * injected lateinit field here is set before the base class starts its lifecycle work.
     */
    @Inject
    protected lateinit var assistantEventLogEventHandler: AssistantEventLogEventHandler

    @Inject
    lateinit var profileFactory: DeviceProfileFactory

    /**
     * Initialized in onCreateContent with the device and UI profiles. After that it holds the
     * calibration progress and the configuration that is finally written and sent to the cloud.
     */
    @Inject
    protected lateinit var calibration: Calibration

    /**
     * Used only after a successful write, to turn calibration.configuration into cloud requests.
     */
    @Inject
    protected lateinit var cloudRequestFactory: CloudRequestFactory

    /**
     * Serves both as screenType and as the first title resource of every state definition
     * registered below.
     */
    private val titleResId = string.calibration_context_title

    /**
     * The state is set in onCreateContent; calling showState before that throws on the !! check.
     */
    override fun onConnected(connection: DeviceConnection) {
        // Removes any overlay left by PreparingCallback, such as the dp-too-low warning.
        // Re-showing the remembered step then restarts its cyclic loop, or retries the write if
        // the step was WRITING.
        hideOverlayMessage()
        showState(state!!)
    }

    override fun onConnectionStateChanged(connection: DeviceConnection) {
        super.onConnectionStateChanged(connection)
        // Runs after the base handling, so the remembered step is shown again on top of whatever
        // the base class displayed for the new connection state.
        showState(state!!)
    }

    override fun onBackPressed() {
        val currentState = this.currentState
        // Screens with an app bar are left directly. The calibration screens go through the else
        // branch, so leaving them always tries to restore ForceControl first.
        if (currentState.isShowAppBar) {
            super.onBackPressed()
        } else {
            // The loop is stopped before the restore write starts, so no cyclic read runs at the
            // same time as writeAndVerify. restoreForceControl only starts the write, and the
            // activity is left without waiting for it.
            calibration.stopCyclicUpdate()
            restoreForceControl()
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        // The action bar is disabled and the app bar hidden for the whole flow; the screens' own
        // back and continue buttons handle navigation instead.
        actionBarController.setDisabled(true)
        setAppBarVisibility(View.INVISIBLE)
    }

    override fun onPause() {
        // No device reads run while paused. onResume starts them again through showState.
        calibration.stopCyclicUpdate()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        // Compares the screen the base class shows, not the field state. While CONVERTER_OFF is
        // displayed it is kept; otherwise the remembered step is shown again, which restarts the
        // loop stopped in onPause.
        if (currentState !== WriteState.CONVERTER_OFF) {
            showState(state!!)
        }
    }

    override val currentState: ActivityCapabilities
        get() = super.currentState

    override val screenType: Int
        get() = titleResId

    /**
     * The loop is stopped before the base error handling, so later cyclic results do not arrive
     * behind the error screen.
     */
    override fun onCommunicationFailed(cause: Exception) {
        calibration.stopCyclicUpdate()
        super.onCommunicationFailed(cause)
    }


    /**
     * Registers the screen for each NFC, converter and error state; every title starts with
     * screenType. Error states are shown through the base showState and never replace the
     * remembered step.
     */
    override fun initStates() {
        applyStateDefinition(
            WriteState.READY,
            WaitingStateBuilder().setTitleResources(screenType, string.calibration_ready_title).setMessages(
                string.scan_ready_message,
                string.scan_ok_message_converter
            ).setDrawableIds(
                drawable.nfc_scan_animation, drawable.converter_placement_animation
            ).build()
        )
        applyStateDefinition(
            WriteState.READING, ProgressStateBuilder().setTitleResources(screenType, string.scan_progress_title).setMessages(
                string.scan_progress_message,
                string.scan_progress_message_converter
            ).build()
        )
        applyStateDefinition(
            WriteState.CONVERTER_OFF,
            WaitingStateBuilder().setTitleResources(screenType, string.start_view_title_waiting).setMessage(string.start_view_msg_waiting)
                .setMessageArgs("?").setDrawable(drawable.converter_switch_on_animation).build()
        )
        applyStateDefinition(
            WriteState.CONVERTER_POWER_SAVING, WaitingStateBuilder().setTitleResources(
                screenType, string.power_saving_title
            )
                .setMessage(string.power_saving_msg).setDrawable(drawable.converter_power_saving_animation)
                .build()
        )
        // The power-saving screen gets a restart button whose click puts the converter screen back
        // to READY through onRestartClicked.
        stateUi.getStateDefinition(WriteState.CONVERTER_POWER_SAVING)?.setButton(
            drawable.ic_restart_nfc, 0, { onRestartClicked(it) }, ContextCompat.getColor(
                this, color.graphics_primary
            )
        )

        applyStateDefinition(
            WriteState.CONVERTER_UPDATE, ProgressStateBuilder().setTitleResources(
                screenType, string.firmware_update_title
            )
                .setMessage(string.firmware_update_msg).build()
        )
        applyStateDefinition(
            WriteState.CONVERTER_UPDATE, ProgressStateBuilder().setTitleResources(
                screenType, string.firmware_update_title
            )
                .setMessage(string.firmware_update_msg).build()
        )

        // The writing progress is dismissible, like the running-calibration progress registered at
        // the end.
        applyStateDefinition(
            WriteState.WRITING,
            ProgressStateBuilder().setTitleResources(screenType, string.transmit_progress_title).setMessages(
                string.transmit_progress_message,
                string.transmit_progress_message_converter
            ).setDismissible().build()
        )

        applyStateDefinition(
            WriteState.ERROR_TRY_AGAIN,
            ErrorStateBuilder().setTitleResources(screenType, string.communication_error_title).setMessages(
                string.scan_error_message_try_again,
                string.scan_error_message_try_again_converter
            ).build()
        )
        applyStateDefinition(
            WriteState.ERROR_POWER_ON,
            ErrorStateBuilder().setTitleResources(screenType, string.communication_error_title)
                .setMessage(string.scan_error_message_power_on).build()
        )
        applyStateDefinition(
            WriteState.ERROR_PROFILE_MISMATCH, ErrorStateBuilder().setTitleResources(
                screenType,
                string.communication_error_title
            )
                .setMessage(string.scan_error_message_unsupported_device).setMessageArgs(getString(string.app_name)).build()
        )
        applyStateDefinition(
            WriteState.ERROR_WRONG_TYPE,
            ErrorStateBuilder().setTitleResources(screenType, string.transmit_error_wrongType_title).setMessages(
                string.calibration_error_wrongType_message,
                string.calibration_error_wrongType_message_converter
            ).setMessageArgs("?", "?").build()
        )
        applyStateDefinition(
            WriteState.ERROR_WRITE_FAILED,
            ErrorStateBuilder().setTitleResources(screenType, string.transmit_error_writeFailed_title).setMessages(
                string.transmit_error_writeFailed_message,
                string.transmit_error_writeFailed_message_converter
            ).build()
        )
        applyStateDefinition(
            WriteState.ERROR_WRITE_WRONG_POWER_STATE,
            ErrorStateBuilder().setTitleResources(screenType, string.transmit_error_writeFailed_title)
                .setMessage(string.calibration_error_wrongPowerState_message).build()
        )
        applyStateDefinition(
            WriteState.ERROR_WRONG_DEVICE,
            ErrorStateBuilder().setTitleResources(screenType, string.transmit_error_wrongDevice_title).setMessages(
                string.calibration_error_wrongDevice_message,
                string.calibration_error_wrongDevice_message_converter
            ).setMessageArgs("?")
                .build()
        )
        applyStateDefinition(
            WriteState.ERROR_WRONG_POWER_STATE,
            ErrorStateBuilder().setTitleResources(screenType, string.transmit_error_writeFailed_title)
                .setMessage(string.transmit_error_wrongPowerState_message).build()
        )
        // These two errors are selected only in onCreateContent, from the initial configuration.
        applyStateDefinition(
            CalibrationState.ERROR_INITIAL_CONFIGURATION_NOT_POWERED,
            ErrorStateBuilder().setTitleResources(
                screenType,
                string.calibration_initial_configuration_not_powered_title
            )
                .setMessage(string.calibration_initial_configuration_not_powered_message).build()
        )
        applyStateDefinition(
            CalibrationState.ERROR_INITIAL_CONFIGURATION_IS_READ_ONLY_DEVICE,
            ErrorStateBuilder().setTitleResources(
                screenType,
                string.calibration_initial_configuration_read_only_title
            )
                .setMessage(string.calibration_initial_configuration_read_only_message).build()
        )
        applyStateDefinition(
            WriteState.ERROR_UNSUPPORTED_TAG, ErrorStateBuilder().setTitleResources(
                screenType,
                string.communication_error_title
            )
                .setMessage(string.scan_error_message_unsupported_tag).setMessageArgs(getString(string.app_name)).build()
        )
        applyStateDefinition(
            WriteState.ERROR_EEPROM_UNINITIALIZED, ErrorStateBuilder().setTitleResources(
                screenType,
                string.empty
            )
                .setMessage(string.scan_error_message_eeprom_uninitialized).build()
        )

        // Uses the same progress messages as reading; showState starts it with
        // calibration.getProgress.
        applyStateDefinition(
            CalibrationState.RUNNING_CALIBRATION, ProgressStateBuilder().setTitleResources(
                screenType, string.calibration_running_title
            ).setMessages(string.scan_progress_message, string.scan_progress_message_converter)
                .setDismissible().build()
        )

        stateUi.setButtonOptions(false, false)
    }

    /**
     * Both step screens send back to onBackPressed, which restores ForceControl. Continue moves
     * from preparing to running, and from reviewing to writing.
     */
    override fun initializeComponents() {
        updateStateDefinition(
            CalibrationState.PREPARING_FOR_CALIBRATION,
            ScreenSpecBuilder(getResources()).setTitleAndSubTitle(
                screenType,
                string.calibration_preparation_title
            ).setBackButton(
                string.calibration_exit_button_text
            ) { onBackPressed() }
                .setContinueButton(string.calibration_start_button_text) { showState(CalibrationState.RUNNING_CALIBRATION) }
                .build()
        )

        updateStateDefinition(
            CalibrationState.REVIEWING_CALIBRATION_RESULTS,
            ScreenSpecBuilder(getResources()).setTitleAndSubTitle(
                screenType,
                string.calibration_review_title
            ).setBackButton(
                string.calibration_exit_button_text
            ) { onBackPressed() }.setContinueButton(
                string.calibration_write_button_text
            ) { showState(WriteState.WRITING) }
                .build()
        )
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {
        // The extra keys must match those written by createIntent.
        val initialConfig = SerializableConfiguration.deserialize(
            SerializableConfiguration.readExtra(intent, "origConfig"), this
        )
        val editedConfig = SerializableConfiguration.deserialize(
            SerializableConfiguration.readExtra(intent, "editedConfig"), this
        )
        val deviceProfile = initialConfig.deviceProfile
        // The UI profile is derived from the device profile of the initial configuration, not the
        // edited one.
        val uiProfile = profileFactory.getUiProfile(deviceProfile)

        // init calibration class
        updateConfiguration(initialConfig, editedConfig, calibration.initialize(this, deviceProfile, uiProfile))

        // set calibration state
        state = when {
            // Read-only is checked first. For example, with isReadOnly true and isPowered false,
            // the read-only error is chosen. Only a writable, powered device gets
            // PREPARING_FOR_CALIBRATION. The value is only stored here; onConnected, onResume or
            // onConverterPowerDown show it.
            initialConfig.isReadOnly  -> CalibrationState.ERROR_INITIAL_CONFIGURATION_IS_READ_ONLY_DEVICE
            !initialConfig.isPowered  -> CalibrationState.ERROR_INITIAL_CONFIGURATION_NOT_POWERED
            else                      -> CalibrationState.PREPARING_FOR_CALIBRATION
        }
    }

    /**
     * Nothing is restored from the bundle; the step is rebuilt from the intent extras in
     * onCreateContent.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {}

    private fun handleFailure(e: Exception) {
        // The converter operation is stopped first on every path.
        stopConverterOperation()
        // A TRY_AGAIN DeviceException while no converter is active is treated as a lost NFC
        // connection: the loop is stopped and the user gets vibration and a lost-connection
        // message. Any other failure, including TRY_AGAIN over the converter, goes to
        // onCommunicationFailed.
        if (e is DeviceException && e.hint === ErrorHint.TRY_AGAIN && !isConverterActive) {
            calibration.stopCyclicUpdate()
            vibrateAndShowLostConnection()
        } else {
            onCommunicationFailed(e)
        }
    }

    /**
     * Check if configuration is valid and show error message if not.
     *
     * @param updateConfiguration configuration to check
     * @return `true` if the configuration was rejected
     */
    private fun validateConfiguration(updateConfiguration: DeviceConfiguration2): Boolean {
        // Serial numbers are compared by equality, and a missing one is reported as "-". For
        // example, an initial serial with a null read serial gives WrongDeviceException(serial,
        // "-"). If both are null, the check passes.
        if (initialConfiguration.serialNumber != updateConfiguration.serialNumber) {
            val expectedSerial = initialConfiguration.serialNumber?.toShortString() ?: "-"
            val actualSerial = updateConfiguration.serialNumber?.toShortString() ?: "-"
            onCommunicationFailed(DeviceException.WrongDeviceException(expectedSerial, actualSerial))
            return true
        }
        // The power check runs only after the serial check passes, so a wrong and unpowered device
        // reports the wrong device.
        if (!updateConfiguration.isPowered) {
            onCommunicationFailed(DeviceException(Exception("Device must be powered."), ErrorHint.WRONG_POWER_STATE))
            return true
        }
        return false
    }


    /**
     * The clicked view is ignored; the click only returns the converter screen to READY.
     */
    private fun onRestartClicked(view: View) {
        setConverterState(WriteState.READY)
    }

    /**
     * Set back ForceControl and write the calibrated parameters to the device.
     */
    private fun writeConfiguration() {
        // Shares one flag with restoreForceControl, so at most one of the two writes is started at
        // a time. Only a failed write clears it. A successful write closes the activity, and
        // ForceControlResetCallback leaves the flag set, so after a restore starts neither
        // operation starts again.
        if (!operationOngoing.compareAndSet(false, true)) {
            logger.debug("Not initiating setting back ForceControl, operation ongoing")
            return
        }
        logger.debug("Setting back ForceControl and writing calibrated parameters")
        // State is reset before writing the initial configuration. This call passes true where
        // restoreForceControl passes false.
        calibration.resetState()
        calibration.writeAndVerify(initialConfiguration, true, object : CyclicConfigUpdater.CommandCallback {
            override fun onSuccess(updateConfiguration: DeviceConfiguration2) {
                logger.debug("Parameters successfully written. ")
                // sends config cloud requests if not auto switch is used
                val config = calibration.configuration
                try {
                    val requests = cloudRequestFactory.createRequests(config!!)
                    if (!isAutoSwitchOn && requests.isNotEmpty()) {
                        postCloudRequests(requests)
                    }
                } catch (e: CloudException) {
                    // A CloudException is only logged, so the write still finishes as a success
                    // and the activity still closes.
                    logger.warn("Cloud not available.", e)
                }

                // log calibration completed if there are no pending changes
                if (!initialConfiguration.hasPendingChanges) {
                    // The completion event is logged only when the initial configuration has no
                    // pending changes.
                    assistantEventLogEventHandler.onStart(initialConfiguration, Date(), AssistantEventLogEntry.EventId.CALIBRATION_COMPLETED)
                }
                // The caller receives RESULT_FIRST_USER with the written configuration under
                // "updatedConfig" and overwriteEdited set to true. The qualified super call then
                // bypasses this class's onBackPressed, so no ForceControl restore follows a
                // successful write.
                setResult(
                    Activity.RESULT_FIRST_USER, Intent()
                        .putExtra("updatedConfig", config.toBundle())
                        .putExtra("overwriteEdited", true)
                )

                // close activity unless already destroyed
                if (!isDestroyed) super@CalibrationActivity.onBackPressed()
            }

            override fun onFailure(e: Exception) {
                logger.error(e, "Parameters could not be written. ")
                // The error is shown first, and then the flag is cleared, so showing WRITING again
                // starts a new write attempt.
                onCommunicationFailed(e)
                operationOngoing.set(false)
            }
        })
    }

    /**
     * Set back ForceControl when the user leaves the calibration.
     */
    private fun restoreForceControl() {
        if (!operationOngoing.compareAndSet(false, true)) {
            logger.debug("Not initiating, setting back ForceControl, operation ongoing.")
            return
        }
        logger.debug("Setting back ForceControl.")
        // The resume runnable is fetched before the write starts and runs after both success and
        // failure, so the resume work never depends on the restore outcome.
        val runnable = getResumeRunnable()
        calibration.resetState()
        calibration.writeAndVerify(initialConfiguration, false, ForceControlResetCallback(runnable))
    }

    /**
     * A nested rather than inner class, so it holds only the runnable and no reference to the
     * activity. It logs through the companion logger.
     */
    private class ForceControlResetCallback(private val runnable: Runnable) : CyclicConfigUpdater.CommandCallback {
        override fun onSuccess(updateConfiguration: DeviceConfiguration2) {
            logger.debug("ForceControl was successfully set back. ")
            runnable.run()
        }

        override fun onFailure(e: Exception) {
            logger.error(e, "ForceControl could not be set back. ")
            runnable.run()
        }
    }

    private fun setForwardButtonEnabled(enabled: Boolean) {
        // Enables or disables the view with id button_forward, which the callbacks use to allow or
        // block moving on.
        findViewById<View>(id.button_forward).isEnabled = enabled
    }

    private fun startCyclicCommunication(callback: CyclicConfigUpdater.CommandCallback) {
        logger.debug("Starting cyclic communication.")

        // Without a converter, with NFC disabled and with auto switch off, no loop can run, so
        // READY is shown and the method returns.
        if (!isConverterActive && !nfcAdapter.isEnabled && !isAutoSwitchOn) {
            showState(WriteState.READY)
            return
        }

        // A converter without an active session shows CONVERTER_OFF instead of starting the loop.
        if (isConverterActive && !isConverterSessionActive()) {
            showState(WriteState.CONVERTER_OFF)
            return
        }

        // Clears the converter screen state before reading over the converter, unless auto switch
        // is on.
        if (isConverterActive && !isAutoSwitchOn) setConverterState(null)

        try {
            // An IllegalArgumentException from the updater is only logged. The step screen stays
            // up without a running loop until the step is shown again.
            calibration.startCyclicUpdate(callback)
        } catch (e: IllegalArgumentException) {
            logger.debug("Not starting cyclic reading due to: " + e.message)
        }
    }

    private fun stopCyclicCommunication() {
        logger.debug("Stopping cyclic communication.")
        // Each step calls this before starting its own loop, so two callbacks never read at the
        // same time. An IllegalArgumentException here is only logged.
        try {
            calibration.stopCyclicUpdate()
        } catch (e: IllegalArgumentException) {
            logger.debug("Not starting cyclic reading due to: " + e.message)
        }
    }


    override fun onConverterPowerDown() {
        // The remembered step is shown again before the base class handles the power-down.
        showState(state!!)
        super.onConverterPowerDown()
    }

    override fun showState(state: ActivityCapabilities) {
        // Only the four cases below store the new state in the field. Every other state, such as
        // an error, goes to the base class and leaves the remembered step unchanged. For example,
        // ERROR_WRONG_DEVICE shown during running keeps state at RUNNING_CALIBRATION, so a
        // reconnect shows running again.
        when {
            state === CalibrationState.PREPARING_FOR_CALIBRATION -> {
                this.state = state
                super.showState(CalibrationState.PREPARING_FOR_CALIBRATION)
                // calibration.prepare runs before the new loop, so the first PreparingCallback
                // result sees a prepared calibration.
                calibration.prepare()
                // start listening to progress
                stopCyclicCommunication()
                startCyclicCommunication(PreparingCallback())
            }

            state === CalibrationState.RUNNING_CALIBRATION -> {
                this.state = state
                super.showState(CalibrationState.RUNNING_CALIBRATION)
                // The progress source depends on whether the converter is active.
                stateUi.startProgress(calibration.getProgress(isConverterActive))
                // start calibration and listen to progress
                stopCyclicCommunication()
                // Constructing RunningCallback calls calibration.start in its init block. That
                // happens before startCyclicCommunication, even if its guards return without
                // starting a loop, and it happens each time this step is shown.
                startCyclicCommunication(RunningCallback())
            }

            state === CalibrationState.REVIEWING_CALIBRATION_RESULTS -> {
                this.state = state
                super.showState(CalibrationState.REVIEWING_CALIBRATION_RESULTS)
                // observe device values again
                stopCyclicCommunication()
                startCyclicCommunication(ReviewingCallback())
            }

            state === WriteState.WRITING -> {
                this.state = state
                // check if autoswitch and if converter is connected
                if (!isAutoSwitchOn && !isConverterActive && !nfcAdapter.isEnabled) {
                    super.showState(WriteState.READY)
                    return
                }

                super.showState(WriteState.WRITING)
                stateUi.startProgress(calibration.getWriteProgress())
                // The loop is stopped before the write so no cyclic callback runs alongside
                // writeAndVerify.
                calibration.stopCyclicUpdate()
                writeConfiguration()
            }

            else -> super.showState(state)
        }
    }

    /**
     * Callback for cyclic command while preparing the calibration
     */
    inner class PreparingCallback : CyclicConfigUpdater.CommandCallback {
        override fun onSuccess(updateConfiguration: DeviceConfiguration2) {
            // Results that arrive after the step has changed are ignored. The same guard appears
            // in each callback, so a late read from the previous loop cannot update calibration.
            if (state !== CalibrationState.PREPARING_FOR_CALIBRATION) return
            if (validateConfiguration(updateConfiguration)) return

            // update current configuration
            calibration.setCurrentConfiguration(updateConfiguration)

            // While the actual dp is too low, the forward button stays disabled and a warning
            // overlay is shown. Both are undone as soon as a read shows an acceptable value.
            if (calibration.isActualDpTooLow()) {
                setForwardButtonEnabled(false)
                showOverlayMessage(getString(string.actual_dp_too_low))
            } else {
                hideOverlayMessage()
                setForwardButtonEnabled(true)
            }
        }

        override fun onFailure(e: Exception) {
            // Moving forward stays blocked until a later read succeeds.
            setForwardButtonEnabled(false)
            handleFailure(e)
        }
    }

    /**
     * Callback after cyclic command during CALIBRATION
     */
    inner class RunningCallback : CyclicConfigUpdater.CommandCallback {
        init {
            // Calibration is started as soon as the callback object exists, that is, when
            // showState builds it for the running step.
            calibration.start()
        }

        override fun onSuccess(updateConfiguration: DeviceConfiguration2) {
            if (state !== CalibrationState.RUNNING_CALIBRATION) return
            if (validateConfiguration(updateConfiguration)) return

            // update current configuration
            calibration.setCurrentConfiguration(updateConfiguration)

            setForwardButtonEnabled(true)
            // Once calibration reports it is finished, the progress is completed and the reviewing
            // step replaces this loop with a ReviewingCallback loop.
            if (calibration.isFinished()) {
                stateUi.finishProgress()
                showState(CalibrationState.REVIEWING_CALIBRATION_RESULTS)
            }
        }

        override fun onFailure(e: Exception) {
            // Unlike the other two callbacks, this one skips handleFailure, so even a TRY_AGAIN
            // over NFC shows the general communication error.
            stopConverterOperation()
            onCommunicationFailed(e)
        }
    }

    /**
     * Callback after cyclic command during reviewing, i.e. after CALIBRATION
     */
    inner class ReviewingCallback : CyclicConfigUpdater.CommandCallback {
        /**
         * Keeps calibration updated with fresh, validated reads while the user reviews the results
         * before writing.
         */
        override fun onSuccess(updateConfiguration: DeviceConfiguration2) {
            if (state !== CalibrationState.REVIEWING_CALIBRATION_RESULTS) return
            if (validateConfiguration(updateConfiguration)) return

            // update current configuration
            calibration.setCurrentConfiguration(updateConfiguration)

            setForwardButtonEnabled(true)
        }

        override fun onFailure(e: Exception) {
            handleFailure(e)
        }
    }

    companion object {
        /**
         * The logger sits in the companion so the nested ForceControlResetCallback can use it
         * without an activity reference.
         */
        private val logger = Logger(CalibrationActivity::class.java)


        /**
         * Create an intent to start this activity.
         *
         * @param context               context
         * @param originalConfiguration Initial configuration.
         * @param editedConfiguration   Edited configuration.
         * @return intent to start this activity
         */
        @JvmStatic
        fun createIntent(context: Context?, originalConfiguration: DeviceConfiguration2, editedConfiguration: DeviceConfiguration2) = Intent(context, CalibrationActivity::class.java).apply {
            // These keys are read back by onCreateContent.
            putExtra("origConfig", originalConfiguration.toBundle())
            // Both bundles are deserialized with the same SerializableConfiguration in
            // onCreateContent, so each extra must hold a full toBundle result.
            putExtra("editedConfig", editedConfiguration.toBundle())
        }
    }
}
