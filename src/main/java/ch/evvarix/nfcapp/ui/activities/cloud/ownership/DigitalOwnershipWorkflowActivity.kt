/*
 * Drives the device-ownership transfer screens on top of ConfigurationActivity2. onCreate injects
 * dependencies, registers on the Otto bus, wraps the injected OwnershipView controller in a
 * ControllerWrapper and starts it in INITIAL_LOG_IN. initStates and initializeComponents then
 * register what each NFC write state, ownership error and workflow state shows, and which buttons
 * move the workflow on. The same controller serves as deviceController and as the state handler's
 * target, and its preferences are pushed to the UI handler on every resume. From NO_CONNECTION, a
 * JavaScript rule in the UI profile can offer a continue button that hands over to a separate
 * device workflow and closes this screen.
 */
package ch.evvarix.nfcapp.ui.activities.cloud.ownership

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import app.ownership.OwnershipView
import app.ui.configuration.ConfigurationActivity2
import app.ui.configuration.ControllerWrapper
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.ui.activities.ConfigurationUiImpl
import ch.evvarix.nfcapp.ui.activities.NfcConverterActivity.ErrorStateBuilder
import ch.evvarix.nfcapp.ui.activities.NfcConverterActivity.ProgressStateBuilder
import ch.evvarix.nfcapp.ui.activities.NfcConverterActivity.WaitingStateBuilder
import ch.evvarix.nfcapp.ui.activities.WriteState
import ch.ergon.android.util.Logger2
import dagger.android.AndroidInjection
import javascript.JavaScriptException
import javascript.JavaScriptExecutor
import javascript.JavaScriptInputMapPreparation
import javax.inject.Inject
import workflow.DeviceOwnershipTransfer
import ownership.OwnershipErrorState
import ownership.OwnershipWorkflowState
import com.squareup.otto.Bus

class DigitalOwnershipWorkflowActivity : ConfigurationActivity2() {

    /**
     * Injected in onCreate before super.onCreate, so it must not be read earlier; it is exposed as
     * deviceController and wrapped as the state handler.
     */
    @Inject lateinit var digitalOwnershipWorkflowController: OwnershipView
    @Inject lateinit var javaScriptExecutor: JavaScriptExecutor
    @Inject lateinit var javaScriptInputMapPreparation: JavaScriptInputMapPreparation
    @Inject lateinit var bus: Bus
    /**
     * One string resource serves as the title of every state and also as the screen type below.
     */
    private val titleRes = R.string.device_owner_management_workflow_title
    override val screenType: Int get() = titleRes
    override val deviceController: OwnershipView get() = digitalOwnershipWorkflowController

    companion object {
        private val LOG = Logger2.LogTag(DigitalOwnershipWorkflowActivity::class.java)
    }

    override fun shouldReturnConfig(): Boolean = true
    
    /**
     * Decides whether NO_CONNECTION offers the continue button; it is evaluated through the lambda
     * passed to setContinueVisibility, not once at setup.
     */
    fun isContinueVisible(): Boolean {
        val digitalOwnershipWorkflowConfig = fullUiProfile.getDigitalOwnershipWorkflowConfiguration()

        // A missing configuration and a configuration without a workflow name both give false, so
        // true is only ever returned when the name is set, which the !! in the NO_CONNECTION
        // continue action depends on.
        if (digitalOwnershipWorkflowConfig?.digitalOwnershipViaDeviceWorkflowName == null) {
            return false
        } else if (digitalOwnershipWorkflowConfig.isContinueButtonVisible() == null) {
            // Without a visibility function the continue button is always shown
            return true
        } else {
            // Any JavaScriptException, whether from preparing the inputs, from running the script
            // or from the null check below, is logged and ends in false; other exception types are
            // not caught and propagate to the caller.
            try {
                val propertyFilter = configurationUi.propertyFilter
                // Script inputs are built from the filtered device's properties plus the filter's
                // settings.
                val injectedVariables = javaScriptInputMapPreparation.prepare(propertyFilter.device.getProperties().toList(), propertyFilter.settings)
                // The result is requested as a boxed Boolean, so a script that yields no value
                // arrives here as null rather than as false.
                val visible = javaScriptExecutor.execute(injectedVariables, digitalOwnershipWorkflowConfig.isContinueButtonVisible()!!, Boolean::class.javaObjectType)
                // A null result is turned into an exception so that it follows the same
                // log-and-hide path as a failing script.
                if (visible == null) {
                    val format = "JavaScript function returned null (expected true/false), injected variables: %s"
                    throw JavaScriptException(String.format(format, injectedVariables))
                }
                return visible
            } catch (e: JavaScriptException) {
                LOG.warn(e, "Cannot execute visibility of Continue Button.")
            }

        }
        // Reached only after a caught JavaScriptException, since every other branch returns
        // earlier.
        return false
    }
    
    /**
     * Registers the screens for NFC write states, the rescan progress state and the ownership
     * error states; these are separate from the workflow screen specs set in initializeComponents.
     */
    override fun initStates() {
        // READY pairs two messages and two animations, one for scanning and one for converter
        // placement.
        applyStateDefinition(WriteState.READY, WaitingStateBuilder().setTitleResources(titleRes, R.string.empty)
                .setMessages(R.string.scan_ready_message, R.string.scan_ok_message_converter)
                .setDrawableIds(R.drawable.nfc_scan_animation, R.drawable.converter_placement_animation)
                .build())

        applyStateDefinition(OwnershipWorkflowState.RE_SCAN_DEVICE, ProgressStateBuilder().setTitleResources(titleRes, R.string.scan_progress_title)
                .setMessages(R.string.scan_progress_message, R.string.scan_progress_message_converter)
                .build())

        applyStateDefinition(WriteState.ERROR_TRY_AGAIN, ErrorStateBuilder().setTitleResources(titleRes, R.string.communication_error_title)
                .setMessages(R.string.scan_error_message_try_again, R.string.scan_error_message_try_again_converter)
                .build())

        applyStateDefinition(WriteState.ERROR_POWER_ON, ErrorStateBuilder().setTitleResources(titleRes, R.string.mid_activation_error_wrongPowerState_message)
                .setMessage(R.string.scan_error_message_power_on)
                .build())

        applyStateDefinition(WriteState.ERROR_PROFILE_MISMATCH, ErrorStateBuilder().setTitleResources(titleRes, R.string.communication_error_title)
                .setMessage(R.string.scan_error_message_unsupported_device)
                .setMessageArgs(getString(R.string.app_name))
                .build())

        // The format arguments are filled with literal question marks rather than values read from
        // a device.
        applyStateDefinition(WriteState.ERROR_WRONG_TYPE, ErrorStateBuilder().setTitleResources(titleRes, R.string.transmit_error_wrongType_title)
                .setMessages(R.string.mid_activation_error_wrongType_message, R.string.mid_activation_error_wrongType_message)
                .setMessageArgs("?", "?")
                .build())

        applyStateDefinition(WriteState.ERROR_WRONG_DEVICE, ErrorStateBuilder().setTitleResources(titleRes, R.string.transmit_error_wrongDevice_title)
                .setMessages(R.string.mid_activation_error_wrongDevice_message, R.string.mid_activation_error_wrongDevice_message)
                .setMessageArgs("?")
                .build())

        applyStateDefinition(WriteState.ERROR_WRONG_POWER_STATE, ErrorStateBuilder().setTitleResources(titleRes, R.string.mid_activation_error_wrongPowerState_message)
                .setMessage(R.string.transmit_error_wrongPowerState_message)
                .build())

        applyStateDefinition(WriteState.ERROR_UNSUPPORTED_TAG, ErrorStateBuilder().setTitleResources(titleRes, R.string.communication_error_title)
                .setMessage(R.string.scan_error_message_unsupported_tag)
                .build())

        applyStateDefinition(WriteState.ERROR_EEPROM_UNINITIALIZED, ErrorStateBuilder().setTitleResources(titleRes, R.string.empty)
                .setMessage(R.string.scan_error_message_eeprom_uninitialized)
                .build())

        // Sits between the error-state definitions and the converter-state definitions.
        stateUi.setButtonOptions(false, false)

        applyStateDefinition(WriteState.CONVERTER_OFF, WaitingStateBuilder().setTitleResources(titleRes, R.string.start_view_title_waiting)
                .setMessage(R.string.start_view_msg_waiting)
                .setMessageArgs("?")
                .setDrawable(R.drawable.converter_switch_on_animation)
                .build())

        applyStateDefinition(WriteState.CONVERTER_POWER_SAVING, WaitingStateBuilder().setTitleResources(titleRes, R.string.power_saving_title)
                .setMessage(R.string.power_saving_msg)
                .setDrawable(R.drawable.converter_power_saving_animation)
                .build())

        // Must follow the CONVERTER_POWER_SAVING definition above: the safe call skips the button
        // entirely when no definition exists. The button's click puts the converter back into
        // READY.
        stateUi.getStateDefinition(WriteState.CONVERTER_POWER_SAVING)?.setButton(R.drawable.ic_restart_nfc, 0, View.OnClickListener { setConverterState(WriteState.READY) }, ContextCompat.getColor(this, R.color.graphics_primary))

        applyStateDefinition(WriteState.CONVERTER_UPDATE, ProgressStateBuilder().setTitleResources(titleRes, R.string.firmware_update_title)
                .setMessage(R.string.firmware_update_msg)
                .build())

        applyStateDefinition(OwnershipErrorState.CLAIMING_PROTECTION_ACTIVE, ErrorStateBuilder().setTitleResources(titleRes, R.string.device_owner_management_claiming_protection_active_title)
                .setMessage(R.string.device_owner_management_claiming_protection_active)
                .build())

        applyStateDefinition(OwnershipErrorState.SPECIFIED_USER_DOES_NOT_EXIST, ErrorStateBuilder().setTitleResources(titleRes, R.string.device_owner_management_specified_user_unknown_title)
                .setMessage(R.string.device_owner_management_specified_user_unknown)
                .build())

        applyStateDefinition(OwnershipErrorState.NEW_OWNER_MUST_BE_SPECIFIED, ErrorStateBuilder().setTitleResources(titleRes, R.string.device_owner_management_specified_user_unknown_title)
                .setMessage(R.string.device_owner_management_new_owner_not_specified)
                .build())

        // This error and the maintenance error below carry an empty message, so only their titles
        // tell the two cases apart.
        applyStateDefinition(OwnershipErrorState.ERROR_ON_DEVICE_TRANSFER, ErrorStateBuilder().setTitleResources(titleRes, R.string.device_owner_management_error_on_device_transfer_title)
                .setMessage(R.string.empty)
                .build())

        applyStateDefinition(OwnershipErrorState.ERROR_CLOUD_UNDER_MAINTENANCE, ErrorStateBuilder().setTitleResources(titleRes, R.string.error_cloud_not_available)
                .setMessage(R.string.empty)
                .build())


    }

    /**
     * AndroidInjection.inject runs before super.onCreate so the injected fields are already set
     * while the base class initialises.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)

        // Registered after super.onCreate and unregistered in onDestroy, so bus events can arrive
        // for the whole lifetime of the activity.
        bus.register(this)

        configurationUi.setExpertMode(true)

        setAppBarVisibility(View.VISIBLE)
        // The wrapper is created only after injection, and the first state it receives is
        // INITIAL_LOG_IN.
        stateHandler = ControllerWrapper(digitalOwnershipWorkflowController)
        stateHandler.setState(OwnershipWorkflowState.INITIAL_LOG_IN)
        // Assumes the inherited layout contains text_header_3; findViewById would return null
        // otherwise and the assignment would throw.
        findViewById<View>(R.id.text_header_3).visibility = View.INVISIBLE
    }

    override fun onDestroy() {
        super.onDestroy()
        bus.unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so preference changes held by the controller are picked up
        // whenever the screen returns to the foreground.
        uiHandler.updatePreferences(digitalOwnershipWorkflowController.preferences)
    }

    /**
     * Defines the screen spec for each ownership workflow state and the transitions its buttons
     * trigger.
     */
    override fun initializeComponents() {

        // The login, cloud overview and transfer-in-progress screens take their back and continue
        // visibility from suppliers that always return false.
        updateStateDefinition(OwnershipWorkflowState.INITIAL_LOG_IN, ConfigurationUiImpl.ScreenSpecs.ScreenSpecBuilder(resources)
                .setTitleAndSubTitle(titleRes, R.string.device_owner_management_authorize_subtitle)
                .setBackVisibility(InitialLogInFalseSupplier)
                .setContinueVisibility(InitialLogInHiddenSupplier)
                .build())

        updateStateDefinition(OwnershipWorkflowState.SHOW_CLOUD_OVERVIEW, ConfigurationUiImpl.ScreenSpecs.ScreenSpecBuilder(resources)
                .setTitleAndSubTitle(titleRes, R.string.device_owner_management_workflow_subtitle)
                .setBackVisibility(CloudOverviewFalseSupplier)
                .setContinueVisibility(CloudOverviewHiddenSupplier)
                .build())

        // Confirming the warning is the only action shown here that moves the workflow into
        // DEVICE_TRANSFER_IN_PROGRESS.
        updateStateDefinition(OwnershipWorkflowState.WARN_DEVICE_DATA_WILL_NOT_BE_ACCESSABLE, ConfigurationUiImpl.ScreenSpecs.ScreenSpecBuilder(resources)
                .setTitleAndSubTitle(titleRes, R.string.empty)
                .setContinueButton(R.string.device_owner_management_button_ok) { stateHandler.setState(OwnershipWorkflowState.DEVICE_TRANSFER_IN_PROGRESS) }
                .build())

        updateStateDefinition(OwnershipWorkflowState.DEVICE_TRANSFER_IN_PROGRESS, ConfigurationUiImpl.ScreenSpecs.ScreenSpecBuilder(resources)
                .setTitleAndSubTitle(titleRes, R.string.device_owner_management_owner_change_in_progress)
                .setBackVisibility(TransferInProgressFalseSupplier)
                .setContinueVisibility(TransferInProgressHiddenSupplier)
                .build())

        // Both terminal outcomes, an initiated transfer that awaits the new owner's acceptance and
        // a completed owner change, end through finishConfiguration.
        updateStateDefinition(OwnershipWorkflowState.TRANSFER_HAS_BEEN_INITIATED_USER_NEEDS_TO_ACCEPT, ConfigurationUiImpl.ScreenSpecs.ScreenSpecBuilder(resources)
                .setTitleAndSubTitle(titleRes, R.string.empty)
                .setContinueButton(R.string.device_owner_management_button_ok) { finishConfiguration() }
                .build())

        updateStateDefinition(OwnershipWorkflowState.OWNER_CHANGE_SUCCESSFUL, ConfigurationUiImpl.ScreenSpecs.ScreenSpecBuilder(resources)
                .setTitleAndSubTitle(titleRes, R.string.empty)
                .setContinueButton(R.string.device_owner_management_button_ok) { finishConfiguration() }
                .build())

        // Retry sends the workflow back to INITIAL_LOG_IN, while continue leaves it for the
        // device-based workflow.
        updateStateDefinition(OwnershipWorkflowState.NO_CONNECTION, ConfigurationUiImpl.ScreenSpecs.ScreenSpecBuilder(resources)
                .setTitleAndSubTitle(titleRes, R.string.empty)
                .setBackButton(R.string.mid_report_button_retry) { stateHandler.setState(OwnershipWorkflowState.INITIAL_LOG_IN) }
                .setContinueVisibility { isContinueVisible() }
                .setContinueButton(R.string.workflow_continue_button_text) {
                    // The finally block releases the controller and closes the activity even if
                    // startWorkflow throws; the exception then still propagates after finish has
                    // been called.
                    try {
                        DeviceOwnershipTransfer.startWorkflow(
                                this, editedConfiguration, fullUiProfile.digitalOwnershipWorkflowConfiguration.digitalOwnershipViaDeviceWorkflowName!!)
                    } finally {
                        deviceController.release()
                        finish()
                    }
                }
                .build())

    }
}
