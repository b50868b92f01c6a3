/*
 * Runs either a configuration reset or a device restart. The mode comes from the
 * "restartAndResetAction" intent extra. The mode is parsed before super.onCreate, and screenType
 * derives every title from it. A reset first shows a warning whose button moves to WRITING. A
 * restart goes to a data-loss warning only when the controller reports that loss is possible, and
 * otherwise goes straight to WRITING. In RESTART_IN_PROGRESS, both the back key and the exit
 * button call restartDevice, which hands control back to ScanActivity. Error, waiting, progress
 * and converter screens are declared in initStates against WriteState, ConfigurationState and
 * MidErrorCode keys.
 */
package ch.evvarix.nfcapp.ui.activities.resetandrestart

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import app.config.state.ConfigurationState
import app.mid.MidErrorCode
import app.config.ConfigResetMode
import app.config.DeviceConfigController
import app.ui.configuration.ConfigurationActivity2
import app.ui.configuration.ControllerWrapper
import app.ui.configuration.DeviceController
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.ui.activities.ConfigurationUiImpl
import ch.evvarix.nfcapp.ui.activities.NfcConverterActivity.ErrorStateBuilder
import ch.evvarix.nfcapp.ui.activities.NfcConverterActivity.ProgressStateBuilder
import ch.evvarix.nfcapp.ui.activities.NfcConverterActivity.WaitingStateBuilder
import ch.evvarix.nfcapp.ui.activities.ScanActivity
import ch.evvarix.nfcapp.ui.activities.WriteState
import dagger.android.AndroidInjection
import javax.inject.Inject

class ResetAndRestartActivity : ConfigurationActivity2() {
    @Inject
    lateinit var resetController: DeviceConfigController

    /**
     * Defaults to RESET but is always overwritten in onCreate from the intent.
     */
    var restartAction = ConfigResetMode.RESET
        private set

    /**
     * A getter, so it is re-evaluated on each read. For example, RESTART gives the reboot title
     * and any other mode gives the reset title.
     */
    override val screenType: Int
        get() = if (restartAction == ConfigResetMode.RESET) {
            R.string.reset_configuration_screen_title
        } else {
            R.string.reboot_device_screen_title
        }

    /**
     * Stops the controller workflow, opens ScanActivity and finishes this activity. The user then
     * lands on the scan screen, not on the screen that started this one.
     */
    private fun restartDevice() {
        deviceController.stopWorkflow()
        startActivity(ScanActivity.createIntent())
        finish()
    }

    /**
     * The view argument is unused. The converter UI simply returns to READY.
     */
    private fun onRetryClicked(view: View?) {
        setConverterState(WriteState.READY)
    }


    override fun initStates() {
        applyStateDefinition(
            state = ConfigurationState.WRITING,
            stateDefs = ProgressStateBuilder()
                .setTitleResources(screenType, R.string.transmit_progress_title)
                .setMessages(
                    R.string.transmit_progress_message,
                    R.string.transmit_progress_message_converter
                )
                .setDismissible()
                .build()
        )

        applyStateDefinition(
            state = WriteState.READY,
            stateDefs = WaitingStateBuilder()
                .setTitleResources(screenType, R.string.empty)
                .setMessages(
                    R.string.scan_ready_message,
                    R.string.scan_ok_message_converter
                )
                .setDrawableIds(
                    R.drawable.nfc_scan_animation,
                    R.drawable.converter_placement_animation
                )
                .build()
        )

        applyStateDefinition(
            state = WriteState.ERROR_TRY_AGAIN,
            stateDefs = ErrorStateBuilder()
                .setTitleResources(screenType, R.string.communication_error_title)
                .setMessages(
                    R.string.scan_error_message_try_again,
                    R.string.scan_error_message_try_again_converter
                )
                .build()
        )

        // The subtitle is the wrong-power-state text formatted with the current screen title.
        // ERROR_WRONG_POWER_STATE below is built the same way, with a different message.
        applyStateDefinition(
            state = WriteState.ERROR_POWER_ON,
            stateDefs = ErrorStateBuilder()
                .setTitleResAndSubTitle(
                    screenType,
                    resources.getString(
                        R.string.workflow_error_wrong_power_state_message,
                        resources.getString(screenType)
                    )
                )
                .setMessage(R.string.scan_error_message_power_on)
                .build()
        )

        applyStateDefinition(
            state = WriteState.ERROR_PROFILE_MISMATCH,
            stateDefs = ErrorStateBuilder()
                .setTitleResources(screenType, R.string.communication_error_title)
                .setMessage(R.string.scan_error_message_unsupported_device)
                .setMessageArgs(getString(R.string.app_name))
                .build()
        )
        // Both messages are the same resource, and each placeholder is filled with "?".
        applyStateDefinition(
            state = WriteState.ERROR_WRONG_TYPE,
            stateDefs = ErrorStateBuilder()
                .setTitleResources(screenType, R.string.transmit_error_wrongType_title)
                .setMessages(
                    R.string.reset_reboot_error_wrongType_message,
                    R.string.reset_reboot_error_wrongType_message
                )
                .setMessageArgs("?", "?")
                .build()
        )
        applyStateDefinition(
            state = WriteState.ERROR_WRONG_DEVICE,
            stateDefs = ErrorStateBuilder()
                .setTitleResources(screenType, R.string.transmit_error_wrongDevice_title)
                .setMessages(
                    R.string.reset_reboot_error_wrong_device_message,
                    R.string.reset_reboot_error_wrong_device_message
                )
                .setMessageArgs("?")
                .build()
        )

        applyStateDefinition(
            state = WriteState.ERROR_WRONG_POWER_STATE,
            stateDefs = ErrorStateBuilder()
                .setTitleResAndSubTitle(
                    screenType,
                    resources.getString(
                        R.string.workflow_error_wrong_power_state_message,
                        resources.getString(screenType)
                    )
                )
                .setMessage(R.string.transmit_error_wrongPowerState_message)
                .build()
        )

        // Keyed by a MidErrorCode rather than a WriteState. The message is formatted with the
        // screen title.
        applyStateDefinition(
            state = MidErrorCode.ERROR_INITIAL_CONFIGURATION_NOT_POWERED,
            stateDefs = ErrorStateBuilder()
                .setTitleResources(screenType, R.string.initial_configuration_not_powered_title)
                .setMessage(R.string.workflow_error_wrong_power_state_message)
                .setMessageArgs(getString(screenType))
                .build()
        )

        applyStateDefinition(
            state = WriteState.ERROR_UNSUPPORTED_TAG,
            stateDefs = ErrorStateBuilder()
                .setTitleResources(screenType, R.string.communication_error_title)
                .setMessage(R.string.scan_error_message_unsupported_tag)
                .build()
        )

        applyStateDefinition(
            state = WriteState.ERROR_EEPROM_UNINITIALIZED,
            stateDefs = ErrorStateBuilder()
                .setTitleResources(screenType, R.string.empty)
                .setMessage(R.string.scan_error_message_eeprom_uninitialized)
                .build()
        )

        stateUi.setButtonOptions(false, false)

        // Shows a waiting animation while the converter is off, with "?" as the message argument.
        applyStateDefinition(
            state = WriteState.CONVERTER_OFF,
            stateDefs = WaitingStateBuilder()
                .setTitleResources(screenType, R.string.start_view_title_waiting)
                .setMessage(R.string.start_view_msg_waiting)
                .setMessageArgs("?")
                .setDrawable(R.drawable.converter_switch_on_animation)
                .build()
        )


        applyStateDefinition(
            state = WriteState.CONVERTER_POWER_SAVING,
            stateDefs = WaitingStateBuilder()
                .setTitleResources(screenType, R.string.power_saving_title)
                .setMessage(R.string.power_saving_msg)
                .setDrawable(R.drawable.converter_power_saving_animation)
                .build()
        )

        // Must come after the POWER_SAVING definition is applied. If getStateDefinition returns
        // null, the safe call skips adding the button. The button sends the UI back to READY
        // through onRetryClicked.
        stateUi.getStateDefinition(WriteState.CONVERTER_POWER_SAVING)?.apply {
            setButton(
                drawableId = R.drawable.ic_restart_nfc,
                textId = 0,
                onClickListener = { view: View? ->
                    onRetryClicked(view)
                },
                imageButtonColor = ContextCompat.getColor(this@ResetAndRestartActivity, R.color.graphics_primary)
            )
        }
        // A progress screen shown while the converter reports a firmware update.
        applyStateDefinition(
            state = WriteState.CONVERTER_UPDATE,
            stateDefs = ProgressStateBuilder()
                .setTitleResources(screenType, R.string.firmware_update_title)
                .setMessage(R.string.firmware_update_msg)
                .build()
        )
    }

    override val deviceController: DeviceController
        get() = resetController

    override fun shouldReturnConfig() = false

    override fun onBackPressed() {
        // Only during RESTART_IN_PROGRESS is the default back behaviour replaced with a return to
        // scanning.
        if (stateHandler.state == ConfigurationState.RESTART_IN_PROGRESS) {
            restartDevice()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        AndroidInjection.inject(this)

        val intent = intent
        val restartAndResetMode = intent.getStringExtra("restartAndResetAction")
        // Must run before super.onCreate so screenType already reflects the mode. A missing extra
        // throws through !!, and an unknown name throws from valueOf.
        restartAction = ConfigResetMode.valueOf(restartAndResetMode!!)

        super.onCreate(savedInstanceState)
        configurationUi.setExpertMode(true)
        setAppBarVisibility(View.VISIBLE)
        // Created only after super.onCreate, and then immediately given the starting state for the
        // chosen mode.
        stateHandler = ControllerWrapper(resetController)

        when (restartAction) {
            ConfigResetMode.RESET -> {
                stateHandler.setState(ConfigurationState.RESET_CONFIGURATION_WARNING)
            }
            ConfigResetMode.RESTART -> {
                // The caller's unsaved-changes flag defaults to false when absent. It is passed to
                // the controller before isDataLossPossible is called.
                resetController.setHasRelevantUnwrittenChanges(intent.getBooleanExtra("hasRelevantUnwrittenChanges", false))

                // For example, if the controller reports that data loss is possible, the user sees
                // a warning first. Otherwise writing starts straight away.
                if (resetController.isDataLossPossible()) {
                    stateHandler.setState(ConfigurationState.RESTART_LOST_DATA_WARNING)
                } else {
                    stateHandler.setState(ConfigurationState.WRITING)
                }
            }
        }

        findViewById<View>(R.id.text_header_3).visibility = View.INVISIBLE
    }

    override fun initializeComponents() {
        // Uses the fixed reset title rather than screenType, since this state is only reached in
        // RESET mode.
        updateStateDefinition(
            ConfigurationState.RESET_CONFIGURATION_WARNING,
            ConfigurationUiImpl.StateDefinition.Builder(resources)
                .setTitleAndSubTitle(R.string.reset_configuration_screen_title, R.string.empty)
                .setContinueButton(R.string.reset_configuration_reset_button) {
                    stateHandler.setState(ConfigurationState.WRITING)
                }
                .build()
        )


        // Confirming the data-loss warning starts the same WRITING state that a restart without
        // that risk enters directly.
        updateStateDefinition(
            ConfigurationState.RESTART_LOST_DATA_WARNING,
            ConfigurationUiImpl.StateDefinition.Builder(resources)
                .setTitleAndSubTitle(R.string.reboot_device_screen_title, R.string.empty)
                .setContinueButton(R.string.workflow_continue_button_text) {
                    stateHandler.setState(ConfigurationState.WRITING)
                }
                .build()
        )

        // The exit button here does the same as the back key in this state.
        updateStateDefinition(
            ConfigurationState.RESTART_IN_PROGRESS,
            ConfigurationUiImpl.StateDefinition.Builder(resources)
                .setTitleAndSubTitle(screenType, R.string.empty)
                .setContinueButton(R.string.reset_configuration_exit_button) {
                    restartDevice()
                }
                .build()
        )
    }
}
