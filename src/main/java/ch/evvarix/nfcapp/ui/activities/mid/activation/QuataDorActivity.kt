/*
 * Drives a multi-step MID activation screen whose steps are chosen by workflow events, NFC write
 * states and MID error codes. onCreate injects dependencies, wraps the controller in a
 * ControllerWrapper stored as stateHandler, and fires MID_ACTIVATION_INIT. initializeComponents
 * registers the configuration, review, running and result screens through updateStateDefinition.
 * initStates registers the waiting, progress and error screens through applyStateDefinition.
 * Button handlers in these definitions send further events back into stateHandler, so the flow
 * runs configuration, then review, then WRITING, with READ_AGAIN as the retry path. midController
 * backs the device controller, the UI profile and terms acceptance, and it is released in
 * onDestroy.
 */
package ch.evvarix.nfcapp.ui.activities.mid.activation

import android.os.Bundle
import androidx.core.content.ContextCompat
import ch.evvarix.nfcapp.R as AppResources
import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.evvarix.nfcapp.ui.activities.ConfigurationUiImpl.StateDefinition
import ch.evvarix.nfcapp.ui.activities.NfcConverterActivity.ErrorStateBuilder
import ch.evvarix.nfcapp.ui.activities.NfcConverterActivity.ProgressStateBuilder
import ch.evvarix.nfcapp.ui.activities.NfcConverterActivity.WaitingStateBuilder
import ch.evvarix.nfcapp.ui.activities.WriteState
import app.ui.configuration.ControllerWrapper
import app.ui.configuration.DeviceController
import dagger.android.AndroidInjection
import app.mid.BaseMidActivity
import app.mid.MidErrorCode
import app.mid.MidState
import quatador.MidPermissionState
import quatador.MidWorkflowEvent
import midcontroller.MidController
import app.zalvenix.ZalveNixLauncher

class QuataDorActivity : BaseMidActivity() {

    /**
     * Single title resource reused as the first argument of every setTitles and setTitle call
     * below, so all steps share one screen title.
     */
    private val screenTitleResId: Int = AppResources.string.mid_activation_screen_title

    /**
     * Nothing in this class assigns it. Reading it before it is set throws
     * UninitializedPropertyAccessException, and deviceController, createUiProfile, onDestroy and
     * several button lambdas all read it.
     */
    lateinit var midController: MidController

    /**
     * Read-only getter that exposes the title resource id as the screen type.
     */
    override val screenType get() = screenTitleResId

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, so injected members already exist if the base
        // class reads them during its own onCreate.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        // deviceController resolves to midController, so every event the handler receives is
        // routed to that controller.
        this.stateHandler = ControllerWrapper(deviceController)
        // First event of the workflow; the screens that follow are chosen from the definitions
        // registered below.
        stateHandler.handleEvent(MidWorkflowEvent.MID_ACTIVATION_INIT)
    }

    /**
     * Getter evaluated on each access, so it always returns the current midController.
     */
    override val deviceController: DeviceController get() {
        return midController
    }

    override fun onDestroy() {
        // The controller is released before the base class tears down.
        midController.onDestroy()
        super.onDestroy()
    }

    override fun createUiProfile(): UiProfile {
        return midController.createProfile()
    }

    /**
     * Returns true unconditionally for this screen.
     */
    override fun shouldReturnConfig(): Boolean {
        return true
    }

    override fun initializeComponents() {
        // The permission-unknown state reuses the UI built by createConfigurationUi instead of a
        // builder-made definition.
        updateStateDefinition(
            MidPermissionState.MID_PERMISSION_UNKNOWN,
            createConfigurationUi()
        )
        // Same titles and continue handler as MID_ACTIVATION_CONFIGURATION below. Its enablement
        // lambda always returns false, so the button shows but cannot be pressed in this state.
        updateStateDefinition(
            MidWorkflowEvent.MID_ACTIVATION_CONFIGURATION_FORWARD_BUTTON_DISABLED,
            StateDefinition.StateDefinitionBuilder(resources)
                .setTitles(screenType, AppResources.string.mid_activation_configuration_subtitle_configuration)
                .setContinueButton(AppResources.string.workflow_continue_button_text) {
                    // Continuing from configuration moves the workflow to the review step.
                    stateHandler.handleEvent(MidWorkflowEvent.MID_ACTIVATION_REVIEW)
                }
                .setContinueEnablement {
                    false
                }.build()
        )
        updateStateDefinition(
            MidWorkflowEvent.MID_ACTIVATION_CONFIGURATION,
            StateDefinition.StateDefinitionBuilder(resources)
                .setTitles(screenType, AppResources.string.mid_activation_configuration_subtitle_configuration)
                .setContinueButton(AppResources.string.workflow_continue_button_text) {
                    stateHandler.handleEvent(MidWorkflowEvent.MID_ACTIVATION_REVIEW)
                }
                .build()
        )
        // Review step: the terms checkbox is always visible and is pre-checked from
        // midController.isTermsAccepted(), while the enablement lambda returns false.
        updateStateDefinition(
            MidWorkflowEvent.MID_ACTIVATION_REVIEW,
            StateDefinition.StateDefinitionBuilder(resources)
                .setTitles(screenType, AppResources.string.mid_activation_configuration_subtitle_review)
                .setConfirmationVisibility { true }
                .setConfirmation(
                    AppResources.string.mid_activation_confirm_terms_title,
                    AppResources.string.mid_activation_confirm_terms_msg
                )
                .setConfirmationChecked { midController.isTermsAccepted() }
                .setContinueEnablement { false }
                .setContinueButton(AppResources.string.mid_activation_write_button_text) {
                    // Acceptance is stored on the controller before WRITING is sent, so it is
                    // already recorded when the write step starts.
                    midController.setTermsAccepted(true)
                    stateHandler.handleEvent(MidWorkflowEvent.WRITING)
                }
                .build()
        )
        // Running step defines only titles, with no buttons or callbacks.
        updateStateDefinition(
            MidWorkflowEvent.MID_ACTIVATION_RUNNING,
            StateDefinition.StateDefinitionBuilder(resources)
                .setTitles(screenType, AppResources.string.mid_activation_configuration_subtitle_running)
                .build()
        )
        // Success screen: buttons are stacked vertically, the continue button closes the screen,
        // and an optional back button leads to the report.
        updateStateDefinition(
            MidWorkflowEvent.MID_ACTIVATION_RESULT_OK,
            StateDefinition.StateDefinitionBuilder(resources)
                .setTitles(screenType, AppResources.string.mid_activation_subtitle_result_ok)
                .enableVerticalButtons()
                .setBackButton(AppResources.string.mid_report_screen_title) {
                    // Closes this screen first, then starts ZalveNix with the initial
                    // configuration.
                    onBackPressed()
                    ZalveNixLauncher.startZalveNix(this, initialConfiguration)
                }.setBackVisibility {
                    // Both conditions must hold: with a null zalveNixConfiguration the button
                    // stays hidden even when the state type is MID, and any other state type hides
                    // it as well.
                    fullUiProfile.zalveNixConfiguration != null
                            && midController.state.type == MidState.MID
                }
                .setContinueButton(AppResources.string.mid_activation_ok_button_text, false) {
                    onBackPressed()
                }
                .build()

        )
        // Failure screen: retry sends READ_AGAIN, which initStates maps to the reading progress
        // screen.
        updateStateDefinition(
            MidWorkflowEvent.MID_ACTIVATION_RESULT_NOK,
            StateDefinition.StateDefinitionBuilder(resources)
                .setTitles(screenType, AppResources.string.mid_activation_subtitle_result_nok)
                .setContinueButton(AppResources.string.mid_activation_retry_button_text) {
                    stateHandler.handleEvent(MidWorkflowEvent.READ_AGAIN)
                }
                .build()

        )
    }

    override fun initStates() {
        // Base states are registered first, so the definitions below are added after them.
        super.initStates()
        // Ready screen takes paired messages and animations, one of each in the plain form and one
        // in the converter form.
        applyStateDefinition(
            WriteState.READY,
            WaitingStateBuilder()
                .setTitle(screenType, AppResources.string.empty)
                .setMessages(
                    AppResources.string.scan_ready_message,
                    AppResources.string.scan_ok_message_converter
                )
                .setAnimations(
                    AppResources.drawable.nfc_scan_animation,
                    AppResources.drawable.converter_placement_animation
                )
                .create()
        )
        // READ_AGAIN and READ_RESULT register identical progress definitions, so a retry looks the
        // same as a first read.
        applyStateDefinition(
            MidWorkflowEvent.READ_AGAIN,
            ProgressStateBuilder()
                .setTitle(screenType, AppResources.string.scan_progress_title)
                .setMessages(
                    AppResources.string.scan_progress_message,
                    AppResources.string.scan_progress_message_converter
                )
                .create()
        )
        applyStateDefinition(
            MidWorkflowEvent.READ_RESULT,
            ProgressStateBuilder()
                .setTitle(screenType, AppResources.string.scan_progress_title)
                .setMessages(
                    AppResources.string.scan_progress_message,
                    AppResources.string.scan_progress_message_converter
                )
                .create()
        )
        // Cancel is disabled only for the writing step, so a transfer in progress cannot be
        // cancelled from this screen.
        applyStateDefinition(
            MidWorkflowEvent.WRITING,
            ProgressStateBuilder()
                .setTitle(screenType, AppResources.string.transmit_progress_title)
                .setMessages(
                    AppResources.string.transmit_progress_message,
                    AppResources.string.transmit_progress_message_converter
                )
                .disableCancel()
                .create()
        )
        applyStateDefinition(
            WriteState.ERROR_TRY_AGAIN,
            ErrorStateBuilder()
                .setTitle(screenType, AppResources.string.communication_error_title)
                .setMessages(
                    AppResources.string.scan_error_message_try_again,
                    AppResources.string.scan_error_message_try_again_converter
                ).create()
        )

        applyStateDefinition(
            WriteState.ERROR_POWER_ON,
            ErrorStateBuilder()

                .setTitle(screenType, AppResources.string.mid_activation_error_wrongPowerState_message)
                .setMessage(AppResources.string.scan_error_message_power_on)
                .create()
        )

        // The unsupported-device message is formatted with the app name read from resources.
        applyStateDefinition(
            WriteState.ERROR_PROFILE_MISMATCH,
            ErrorStateBuilder()
                .setTitle(screenType, AppResources.string.communication_error_title)
                .setMessage(AppResources.string.scan_error_message_unsupported_device)
                .setMessageArguments(getString(AppResources.string.app_name))
                .create()
        )
        // Both message slots use the same resource, and the two format arguments are filled with
        // literal question marks.
        applyStateDefinition(
            WriteState.ERROR_WRONG_TYPE,
            ErrorStateBuilder()
                .setTitle(screenType, AppResources.string.transmit_error_wrongType_title)
                .setMessages(
                    AppResources.string.mid_activation_error_wrongType_message,
                    AppResources.string.mid_activation_error_wrongType_message
                )
                .setMessageArguments("?", "?")
                .create()
        )
        // Same pattern as the wrong-type error, with one question-mark argument.
        applyStateDefinition(
            WriteState.ERROR_WRONG_DEVICE,
            ErrorStateBuilder()
                .setTitle(screenType, AppResources.string.transmit_error_wrongDevice_title)
                .setMessages(
                    AppResources.string.mid_activation_error_wrongDevice_message,
                    AppResources.string.mid_activation_error_wrongDevice_message
                )
                .setMessageArguments("?")
                .create()
        )
        applyStateDefinition(
            WriteState.ERROR_WRONG_POWER_STATE,
            ErrorStateBuilder()
                .setTitle(screenType, AppResources.string.mid_activation_error_wrongPowerState_message)
                .setMessage(AppResources.string.transmit_error_wrongPowerState_message)
                .create()
        )
        // Keyed by an MID error code rather than a write state, so the controller's error
        // reporting selects this screen.
        applyStateDefinition(
            MidErrorCode.ERROR_INITIAL_CONFIGURATION_NOT_POWERED,
            ErrorStateBuilder()
                .setTitle(screenType, AppResources.string.initial_configuration_not_powered_title)
                .setMessage(AppResources.string.mid_activation_configuration_not_powered_message)
                .create()
        )
        applyStateDefinition(
            WriteState.ERROR_UNSUPPORTED_TAG,
            ErrorStateBuilder()
                .setTitle(screenType, AppResources.string.communication_error_title)
                .setMessage(AppResources.string.scan_error_message_unsupported_tag)
                .create()
        )

        // Uses the empty string resource as its title, so only the message carries content.
        applyStateDefinition(
            WriteState.ERROR_EEPROM_UNINITIALIZED,
            ErrorStateBuilder()
                .setTitle(screenType, AppResources.string.empty)
                .setMessage(AppResources.string.scan_error_message_eeprom_uninitialized)
                .create()
        )

        // Both button options are turned off before the converter waiting screens are registered.
        stateUi.setButtonOptions(false, false)
        // Converter-off waiting screen fills its single format argument with a question mark and
        // shows the switch-on animation.
        applyStateDefinition(
            WriteState.CONVERTER_OFF,
            WaitingStateBuilder()
                .setTitle(screenType, AppResources.string.start_view_title_waiting)
                .setMessage(AppResources.string.start_view_msg_waiting)
                .setMessageArguments("?")
                .setAnimation(AppResources.drawable.converter_switch_on_animation)
                .create()
        )

        applyStateDefinition(
            WriteState.CONVERTER_POWER_SAVING,
            WaitingStateBuilder()
                .setTitle(screenType, AppResources.string.power_saving_title)
                .setMessage(AppResources.string.power_saving_msg)
                .setAnimation(AppResources.drawable.converter_power_saving_animation)
                .create()
        )
        // button that returns to the ready state
        val stateDefinition = stateUi.getStateDefinition(WriteState.CONVERTER_POWER_SAVING)
        // The lookup works only because the power-saving definition was registered just above. If
        // it returns null, the safe call skips adding the button without any error.
        stateDefinition?.setButton(
            AppResources.drawable.ic_restart_nfc, 0,
            {
                // Resetting the converter state to READY brings back the scan-ready screen
                // registered at the top of this method.
                setConverterState(WriteState.READY)
            },
            ContextCompat.getColor(this, AppResources.color.graphics_primary)
        )
        // Firmware update is shown as a progress screen with one title and one message.
        applyStateDefinition(
            WriteState.CONVERTER_UPDATE,
            ProgressStateBuilder()
                .setTitle(screenType, AppResources.string.firmware_update_title)
                .setMessage(AppResources.string.firmware_update_msg)
                .create()
        )

        // Lock-set error puts its text in the title and uses the empty string as its message.
        applyStateDefinition(
            MidErrorCode.ERROR_MID_LOCK_SET,
            ErrorStateBuilder()
                .setTitle(screenType, AppResources.string.mid_activation_error_lock_set)
                .setMessage(AppResources.string.empty)
                .create()
        )
        // Missing-role error adds a link: both its URL and its action label are read from string
        // resources.
        applyStateDefinition(
            MidErrorCode.ERROR_HAS_NO_ROLE,
            ErrorStateBuilder()
                .setTitle(screenType, AppResources.string.empty)
                .setMessage(AppResources.string.mid_error_has_no_role)
                .setLinkUrl(getString(AppResources.string.mid_role_documentation_url))
                .setLinkAction(getString(AppResources.string.mid_role_documentation_application_action))
                .create()
        )
        // Parameter-not-written error is keyed by a workflow event rather than an error code, with
        // its text in the title.
        applyStateDefinition(
            MidWorkflowEvent.ERROR_PARAMETER_NOT_WRITTEN,
            ErrorStateBuilder()
                .setTitle(screenType, AppResources.string.mid_activation_values_not_written)
                .setMessage(AppResources.string.empty)
                .create()
        )

    }

}
