/*
 * Runs one named configurable workflow as a sequence of screens driven by an injected
 * ConfigurableWorkflowController. onCreate resolves the workflow from the intent's "workflowName"
 * extra, builds its steps, then calls the base onCreate and picks the first screen.
 * initializeComponents turns each step into a screen, where configuration steps continue by
 * selecting that step on the controller. initStates registers the fixed NFC waiting, progress and
 * error screens, and each of them is titled with the workflow title. The bus is registered in
 * onCreate and unregistered in onDestroy, and activity results are forwarded to
 * ConfigResultHandler.
 */
package ch.evvarix.nfcapp.ui.activities.configurableworkflow

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.model.ui.ConfigurableWorkflowConfiguration
import ch.evvarix.nfcapp.model.ui.ConfigurableWorkflowStepType
import ch.evvarix.nfcapp.ui.activities.ConfigResultHandler
import ch.evvarix.nfcapp.ui.activities.ConfigurationUiImpl.StateDefinition.StateDefinitionBuilder
import ch.evvarix.nfcapp.ui.activities.NfcConverterActivity.ErrorStateBuilder
import ch.evvarix.nfcapp.ui.activities.NfcConverterActivity.ProgressStateBuilder
import ch.evvarix.nfcapp.ui.activities.NfcConverterActivity.WaitingStateBuilder
import ch.evvarix.nfcapp.ui.activities.WriteState
import configuration.ConfigurationActivity
import app.ui.configuration.ControllerWrapper
import controller.ConfigurableWorkflowController
import dagger.android.AndroidInjection
import com.squareup.otto.Bus
import javax.inject.Inject
import workflow.ConfigurationState
import workflow.WorkflowStep
import workflow.WorkflowSteps

class ConfigurableWorkflowActivity : ConfigurationActivity<ConfigurableWorkflowController>() {

    /**
     * Returned by deviceController and wrapped as the stateHandler in onCreate, so
     * controller-driven state changes and step selections go through this one instance.
     */
    @Inject
    lateinit var configurableWorkflowController: ConfigurableWorkflowController

    @Inject
    lateinit var bus: Bus

    /**
     * Holds the workflow whose name matches the intent extra. It is lateinit and is read by
     * getWorkflowTitleText and initializeComponents, so reading it before onCreate assigns it
     * throws UninitializedPropertyAccessException.
     */
    lateinit var workflowConfiguration: ConfigurableWorkflowConfiguration
    /**
     * Steps built from the workflow configuration, in order. Element 0 is the first screen shown
     * when no power error applies.
     */
    lateinit var states : List<WorkflowStep>
    override val screenType: Int
        get() = R.string.empty

    /**
     * Passes the activity's device configuration and a newly created UI profile to
     * updateConfiguration, with null as the middle argument.
     */
    override fun onCreateContent(savedInstanceState: Bundle?) {
        updateConfiguration(activityDeviceConfiguration, null, createUiProfile())
    }

    /**
     * Gives each workflow step its own screen according to its type. Step types other than
     * CONFIGURATION and WRITE get no definition here.
     */
    override fun initializeComponents() {
        states.forEach { step ->
            when (step.configuration.type) {
                // Configuration steps hide the back button and show a continue button whose click
                // calls deviceController.select with this same step. The title comes from the
                // workflow title and the subtitle from the step's own configuration.
                ConfigurableWorkflowStepType.CONFIGURATION ->
                    updateStateDefinition(
                            step,
                            StateDefinitionBuilder(resources)
                                    .setTitleAndSubTitleText(workflowConfiguration.workflowTitle, step.configuration.subtitle)
                                    .setBackVisibility { false }
                                    .setContinueVisibility { true }
                                    .setContinueButton(R.string.workflow_continue_button_text) { deviceController.select(step) }
                                    .build()
                    )
                // Write steps use applyStateDefinition, unlike configuration steps, and show a
                // dismissible progress screen with separate messages for the plain and converter
                // cases.
                ConfigurableWorkflowStepType.WRITE ->
                    applyStateDefinition(
                            step,
                            ProgressStateBuilder()
                                    .setTitleAndSubTitleRes(getWorkflowTitleText(), R.string.transmit_progress_title)
                                    .setMessages(R.string.transmit_progress_message, R.string.transmit_progress_message_converter)
                                    .setDismissible()
                                    .build()
                    )
                else -> {}
            }
        }
    }

    override val deviceController: ConfigurableWorkflowController
        get() = configurableWorkflowController

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection has to come first, because the bus, the controller and the configuration
        // loaded next are used in the rest of onCreate.
        AndroidInjection.inject(this)
        loadConfigurationFromIntent()

        val workflowName = intent.getStringExtra("workflowName")
        // first() throws NoSuchElementException when no configured workflow matches the extra,
        // including when the extra is absent and workflowName is null.
        workflowConfiguration = fullUiProfile.configurableWorkflows.first { it.name == workflowName }
        states = WorkflowSteps.create(workflowConfiguration.steps)
        // workflowConfiguration and states are assigned before the base onCreate runs, so they are
        // already set for anything that reads them from that point on.
        super.onCreate(savedInstanceState)

        //register this activity as listener to Bus
        bus.register(this)

        configurationUi.setExpertMode(true)
        setAppBarVisibility(View.VISIBLE)

        // Later state changes go through this wrapper around the injected controller.
        stateHandler = ControllerWrapper(configurableWorkflowController)

        // The initial screen is chosen by two checks. Not expecting a powered device shows
        // states[0]. Expecting one while isConfigLocked() is true also shows states[0]. Expecting
        // one while the config is unlocked shows the not-powered error. states must therefore be
        // non-empty on the first two paths.
        if (!workflowConfiguration.isExpectingPoweredDevice || isConfigLocked()) {
            stateHandler.state = states[0]
        } else {
            stateHandler.state = ConfigurationState.ERROR_INITIAL_CONFIGURATION_NOT_POWERED
        }
    }

    /**
     * Resolves the workflow's translated title from the current resources. It is used as the title
     * of every fixed screen and of the write-step progress screen.
     */
    private fun getWorkflowTitleText(): String {
        return workflowConfiguration.workflowTitle.getTranslation(resources)
    }

    /**
     * Registers a fixed screen for each WriteState used here, plus the not-powered configuration
     * error. Every screen uses the workflow title, and the subtitle and messages vary by state.
     */
    override fun initStates() {
        applyStateDefinition(
                WriteState.READY,
                WaitingStateBuilder()
                        .setTitleAndSubTitleRes(getWorkflowTitleText(), R.string.empty)
                        .setMessages(R.string.scan_ready_message, R.string.scan_ok_message_converter)
                        .setDrawableIds(R.drawable.nfc_scan_animation, R.drawable.converter_placement_animation)
                        .build()
        )

        applyStateDefinition(
                WriteState.ERROR_TRY_AGAIN,
                ErrorStateBuilder()
                        .setTitleAndSubTitleRes(getWorkflowTitleText(), R.string.communication_error_title)
                        .setMessages(R.string.scan_error_message_try_again, R.string.scan_error_message_try_again_converter)
                        .build()
        )

        applyStateDefinition(
                WriteState.ERROR_POWER_ON,
                ErrorStateBuilder()
                        .setTitleAndSubTitleRes(getWorkflowTitleText(), R.string.transmit_error_wrongPowerState_message)
                        .setMessage(R.string.scan_error_message_power_on)
                        .build()
        )

        // The unsupported-device message is formatted with the app name as its argument.
        applyStateDefinition(
                WriteState.ERROR_PROFILE_MISMATCH,
                ErrorStateBuilder()
                        .setTitleAndSubTitleRes(getWorkflowTitleText(), R.string.communication_error_title)
                        .setMessage(R.string.scan_error_message_unsupported_device)
                        .setMessageArgs(getString(R.string.app_name))
                        .build()
        )

        // Both message variants use the same resource, and they are filled with "?" placeholders
        // because the actual type is not known here.
        applyStateDefinition(
                WriteState.ERROR_WRONG_TYPE,
                ErrorStateBuilder()
                        .setTitleAndSubTitleRes(getWorkflowTitleText(), R.string.transmit_error_wrongType_title)
                        .setMessages(R.string.transmit_error_wrongType_message, R.string.transmit_error_wrongType_message)
                        .setMessageArgs("?", "?")
                        .build()
        )

        applyStateDefinition(
                WriteState.ERROR_WRONG_DEVICE,
                ErrorStateBuilder()
                        .setTitleAndSubTitleRes(getWorkflowTitleText(), R.string.transmit_error_wrongDevice_title)
                        .setMessages( R.string.transmit_error_wrongDevice_message,  R.string.transmit_error_wrongDevice_message)
                        .setMessageArgs("?")
                        .build()
        )

        applyStateDefinition(
                WriteState.ERROR_WRONG_POWER_STATE,
                ErrorStateBuilder()
                        .setTitleAndSubTitleRes(getWorkflowTitleText(), R.string.transmit_error_wrongPowerState_message)
                        .setMessage(R.string.transmit_error_wrongPowerState_message)
                        .build()
        )

        applyStateDefinition(
                ConfigurationState.ERROR_INITIAL_CONFIGURATION_NOT_POWERED,
                ErrorStateBuilder()
                        .setTitleAndSubTitleRes(getWorkflowTitleText(), R.string.initial_configuration_not_powered_title)
                        .setMessage(R.string.configurable_workflow_configuration_not_powered_message)
                        .build()
        )

        applyStateDefinition(
                WriteState.ERROR_UNSUPPORTED_TAG,
                ErrorStateBuilder()
                        .setTitleAndSubTitleRes(getWorkflowTitleText(), R.string.communication_error_title)
                        .setMessage(R.string.scan_error_message_unsupported_tag)
                        .build()
        )

        applyStateDefinition(
                WriteState.ERROR_EEPROM_UNINITIALIZED,
                ErrorStateBuilder()
                        .setTitleAndSubTitleRes(getWorkflowTitleText(), R.string.empty)
                        .setMessage(R.string.scan_error_message_eeprom_uninitialized)
                        .build()
        )

        // Converter-off waiting screen: its message argument is a "?" placeholder, and it shows
        // the switch-on animation.
        applyStateDefinition(
                WriteState.CONVERTER_OFF,
                WaitingStateBuilder()
                        .setTitleAndSubTitleRes(getWorkflowTitleText(), R.string.start_view_title_waiting)
                        .setMessage(R.string.start_view_msg_waiting)
                        .setMessageArgs("?")
                        .setDrawable(R.drawable.converter_switch_on_animation)
                        .build()
        )

        applyStateDefinition(
                WriteState.CONVERTER_POWER_SAVING,
                WaitingStateBuilder()
                        .setTitleAndSubTitleRes(getWorkflowTitleText(), R.string.power_saving_title)
                        .setMessage(R.string.power_saving_msg)
                        .setDrawable(R.drawable.converter_power_saving_animation)
                        .build()
        )

        // Adds a restart button, tinted with the primary graphics colour, to the power-saving
        // screen, and a click on it returns to READY. The safe call skips this step if no
        // definition is registered for that state.
        stateUi.getStateDefinition(WriteState.CONVERTER_POWER_SAVING)?.setButton(R.drawable.ic_restart_nfc, 0, View.OnClickListener { this.retryScanClick(it) }, ContextCompat.getColor(this, R.color.graphics_primary))

        applyStateDefinition(
                WriteState.CONVERTER_UPDATE,
                ProgressStateBuilder()
                        .setTitleAndSubTitleRes(getWorkflowTitleText(), R.string.firmware_update_title)
                        .setMessage(R.string.firmware_update_msg)
                        .build()
        )

        // Called after all definitions are registered, with false for both button options.
        stateUi.setButtonOptions(false, false)
    }

    /**
     * Returns the flow to the READY waiting screen so that scanning can start again.
     */
    private fun retryScanClick(view: View) {
        switchToState(WriteState.READY)
    }

    /**
     * Always true for this workflow.
     */
    override fun shouldReturnConfig(): Boolean {
        return true
    }

    override fun onDestroy() {
        // The bus registration made in onCreate is removed here, after the base class has finished
        // its own teardown.
        super.onDestroy()
        //unregister this activity as listener to Bus
        bus.unregister(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The base class handles the result first. The same result is then passed to
        // ConfigResultHandler together with configurationUi.
        super.onActivityResult(requestCode, resultCode, data)

        ConfigResultHandler.handleActivityResult(this, configurationUi, requestCode, resultCode, data)
    }
}
