/*
 * Runs a commissioning wizard for devices reached over NFC. onCreate injects the controller, takes
 * the initial and edited configurations, wraps the controller in a ControllerWrapper as the state
 * handler and starts at SelectApplicationState. For each UI state, getStateDefinition builds a
 * screen spec whose buttons move between the basic, advanced, read-new-device, write and success
 * states. Read and write states get progress definitions registered just before the switch to
 * them. Leaving is guarded by dialogs: finishing while a commissioning state is unfinished, and
 * going back from the advanced state.
 */
package ch.evvarix.nfcapp.ui.activities.prjrqrcommissioning

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import ch.evvarix.nfcapp.R as AppResources
import ch.evvarix.nfcapp.ui.activities.ActivationStep
import ch.evvarix.nfcapp.ui.activities.BaseNfcActivity
import ch.evvarix.nfcapp.ui.activities.ConfigurationUiImpl
import ch.evvarix.nfcapp.ui.activities.UiState
import commissioning.state.AdvancedConfigurationState
import commissioning.state.BasicConfigurationState
import commissioning.state.CommissioningState2
import commissioning.state.ReadNewDeviceState
import commissioning.state.SelectApplicationState
import commissioning.state.SuccessState
import commissioning.WriteState
import configuration.DeviceConfiguration2
import control.CommissioningController
import dagger.android.AndroidInjection
import javax.inject.Inject
import app.ui.configuration.ConfigurationActivity2
import app.ui.configuration.ControllerWrapper

class DalroDorCommissioningActivity : ConfigurationActivity2() {
    /**
     * Filled by AndroidInjection.inject at the start of onCreate, before super.onCreate and before
     * it is wrapped in stateHandler.
     */
    @Inject
    lateinit var controller: CommissioningController

    /**
     * Assigned only by initConfigurations, which onCreate calls after super.onCreate. Reading it
     * earlier throws UninitializedPropertyAccessException. Along with mainInitialConfiguration, it
     * is passed into AdvancedConfigurationState.
     */
    lateinit var mainEditedConfiguration: DeviceConfiguration2
        private set

    lateinit var mainInitialConfiguration: DeviceConfiguration2
        private set

    /**
     * Both confirmation dialogs, on finish and on back, get their builder through this factory.
     */
    private var dialogBuilderFactory: () -> AlertDialog.Builder = { AlertDialog.Builder(this) }

    /**
     * Gives the base class the same injected controller that stateHandler wraps.
     */
    override val deviceController: CommissioningController get() = controller

    // Leaving is only confirmed while a commissioning state is active and not yet finished.
    private fun shouldConfirmExit(): Boolean {
        val state = stateHandler.currentState()
        return state is CommissioningState2 && !controller.isFinished(state)
    }

    /**
     * Reused as the title of every screen and progress dialog in this workflow.
     */
    override val screenType = AppResources.string.pr_jr_qr_commissioning_workflow_title

    /**
     * States not matched here, including ReadNewDeviceState and WriteState, yield null. Those two
     * get their screens through applyStateDefinition in showReadNewDevice and showWriteDevice.
     */
    private fun getStateDefinition(state: UiState): ConfigurationUiImpl.StateDefinition? =
        when (state) {
            is SelectApplicationState -> {
                // Both navigation buttons are hidden on the application-selection screen.
                ConfigurationUiImpl.WizardPageStateDefinition.ScreenSpecBuilder(resources)
                    .setTitleAndSubTitle(
                        screenType,
                        AppResources.string.pr_jr_qr_commissioning_select_application_screen_subtitle
                    )
                    .setBackVisibility { false }
                    .setContinueVisibility { false }
                    .build()
            }

            is BasicConfigurationState -> {
                // The back button is relabelled as "configure all parameters" and branches on the
                // step, while continue writes the current settings.
                ConfigurationUiImpl.WizardPageStateDefinition.ScreenSpecBuilder(resources)
                    .setTitle(screenType)
                    .setSubTitleText(state.applicationName)
                    .setBackEnablement { true }
                    .setBackButton(
                        AppResources.string.pr_jr_qr_commissioning_configure_all_parameters,
                        false
                    ) {
                        // Example: on step 0 the button opens AdvancedConfigurationState with the
                        // full UI profile and this state as its predecessor. On step 1 or later it
                        // shows the read-next-device progress screen instead.
                        if (state.step.step == 0) {
                            changeState(
                                AdvancedConfigurationState(
                                    mainInitialConfiguration,
                                    mainEditedConfiguration,
                                    fullUiProfile,
                                    state
                                )
                            )
                        } else {
                            showReadNewDevice(state)
                        }
                    }
                    .setContinueEnablement { true }
                    .setContinueButton(AppResources.string.write_changes, true) {
                        showWriteDevice(state)
                    }
                    .enableVerticalButtons()
                    .build()
            }

            is AdvancedConfigurationState -> {
                ConfigurationUiImpl.WizardPageStateDefinition.ScreenSpecBuilder(resources)
                    .setTitle(screenType)
                    .setSubTitleText(state.applicationName)
                    .setBackVisibility { false }
                    .setContinueEnablement { true }
                    .setContinueButton(AppResources.string.write_changes, true) {
                        showWriteDevice(state)
                    }
                    .build()
            }

            is SuccessState -> {
                // nextStep is computed once, when the definition is built, and both the label and
                // the click handler use that value. If a next step exists, the button reads
                // "continue" and opens BasicConfigurationState with the same applicationName. On
                // the last step it reads "OK" and calls finishConfiguration, which may still ask
                // for confirmation.
                val nextStep = state.step.nextStep()
                val continueText = if (nextStep != null) {
                    AppResources.string.workflow_continue_button_text
                } else {
                    AppResources.string.mid_activation_ok_button_text
                }

                ConfigurationUiImpl.WizardPageStateDefinition.ScreenSpecBuilder(resources)
                    .setTitle(screenType)
                    .setSubTitleText(state.applicationName)
                    .setBackVisibility { false }
                    .setContinueEnablement { true }
                    .setContinueButton(continueText, true) {
                        if (nextStep != null) {
                            changeState(
                                BasicConfigurationState(
                                    state.applicationName,
                                    nextStep
                                )
                            )
                        } else {
                            finishConfiguration()
                        }
                    }
                    .build()
            }

            else -> {
                null
            }
        }

    override fun initializeComponents() {
        // From here on, the configuration UI asks getStateDefinition for the screen of each state.
        configurationUi.setDefinitionFactory(::getStateDefinition)
    }

    private fun showReadNewDevice(previousState: CommissioningState2) {
        // The previous state is wrapped, so the read state keeps a reference to the screen it came
        // from.
        val readNewDeviceState = ReadNewDeviceState(previousState)

        // The dismissible progress definition is registered for this exact state object before
        // changeState makes it current.
        applyStateDefinition(
            readNewDeviceState,
            ProgressStateBuilder()
                .setTitleResources(
                    screenType,
                    AppResources.string.pr_jr_qr_commissioning_read_next_device_title
                )
                .setMessages(
                    AppResources.string.scan_progress_message,
                    AppResources.string.scan_progress_message_converter
                )
                .setDismissible()
                .build()
        )

        changeState(readNewDeviceState)
    }

    private fun showWriteDevice(previousState: CommissioningState2) {
        // Same order as showReadNewDevice: wrap the previous state, register a dismissible
        // progress definition, then switch.
        val writeState = WriteState(previousState)

        applyStateDefinition(
            writeState,
            ProgressStateBuilder()
                .setTitleResources(
                    screenType,
                    AppResources.string.pr_jr_qr_commissioning_write_to_device_title
                )
                .setMessages(
                    AppResources.string.transmit_progress_message,
                    AppResources.string.transmit_progress_message_converter
                )
                .setDismissible()
                .build()
        )

        changeState(writeState)
    }

    override fun initStates() {
        // The base states are set up first. After that, the READY and ERROR_WRONG_TYPE steps
        // receive this workflow's texts and animations.
        super.initStates()

        applyStateDefinition(
            ActivationStep.READY,
            WaitingStateBuilder()
                .setTitleResources(screenType, AppResources.string.empty)
                .setMessages(
                    AppResources.string.scan_ready_message,
                    AppResources.string.scan_ok_message_converter
                )
                .setDrawableIds(
                    AppResources.drawable.nfc_scan_animation,
                    AppResources.drawable.converter_placement_animation
                )
                .build()
        )

        applyStateDefinition(
            ActivationStep.ERROR_WRONG_TYPE,
            ErrorStateBuilder()
                .setTitleResources(
                    AppResources.string.transmit_error_wrongType_title,
                    AppResources.string.empty
                )
                .setMessages(
                    AppResources.string.transmit_error_incompatibleDevice_message,
                    AppResources.string.transmit_error_incompatibleDevice_message_converter
                )
                .build()
        )
    }

    override fun finishConfiguration() {
        // With the dialog not cancelable, the user must answer. "Yes" runs the base finish, and
        // "no" refreshes the current state through stateHandler.
        if (shouldConfirmExit()) {
            val builder = dialogBuilderFactory()
            builder.setMessage(AppResources.string.pr_jr_qr_commissioning_exit_warning_msg)
            builder.setPositiveButton(AppResources.string.yes) { _, _ -> super.finishConfiguration() }
            builder.setNegativeButton(AppResources.string.no) { _, _ -> stateHandler.refresh() }
            builder.setCancelable(false)
            builder.show()
        } else {
            super.finishConfiguration()
        }
    }

    fun initConfigurations () {
        // Copies the base class's initialConfiguration and editedConfiguration references into the
        // public, privately settable properties.
        mainInitialConfiguration = this.initialConfiguration
        mainEditedConfiguration = this.editedConfiguration
    }

    override fun shouldReturnConfig(): Boolean = true

    override fun onBackPressed() {
        // Only the advanced state asks before going back. Answering "no" does nothing, so the
        // advanced screen stays open.
        if (stateHandler.currentState() is AdvancedConfigurationState) {
            val builder = dialogBuilderFactory()
            builder.setMessage(AppResources.string.pr_jr_qr_commissioning_back_navigation_warning_msg)
            builder.setPositiveButton(AppResources.string.yes) { _, _ -> super.onBackPressed() }
            builder.setNegativeButton(AppResources.string.no) { _, _ -> }
            builder.setCancelable(false)
            builder.show()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection must come before super.onCreate so that controller is set before any base
        // setup reads deviceController.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)

        initConfigurations()
        // Expert mode for the configuration UI comes from the stored application preferences.
        configurationUi.setExpertMode(applicationPrefs.isExpertMode)
        setAppBarVisibility(View.VISIBLE)

        // stateHandler is replaced after super.onCreate, and start then enters the wizard at
        // SelectApplicationState.empty.
        stateHandler = ControllerWrapper(controller)
        stateHandler.start(SelectApplicationState.empty)
    }
}
