/*
 * Drives the simple commissioning flow: editing a configuration, reviewing it, writing it to a
 * device and reporting success. initStates registers the waiting, progress and error screens for
 * the scan and write steps. initializeComponents defines the three flow pages, and the injected
 * controller decides when each page's buttons are enabled. onCreate wraps that controller in a
 * ControllerWrapper, makes it the state handler and opens the configuration page; all later page
 * changes go through the handler's showScreen. Any value change refreshes the configuration views.
 */
package ch.evvarix.nfcapp.ui.activities.simplecommissioning

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.ui.activities.ActivationStep
import ch.evvarix.nfcapp.ui.activities.ConfigurationUiImpl
import ch.evvarix.nfcapp.ui.activities.NfcConverterActivity.ErrorStateBuilder
import ch.evvarix.nfcapp.ui.activities.NfcConverterActivity.ProgressStateBuilder
import ch.evvarix.nfcapp.ui.activities.NfcConverterActivity.WaitingStateBuilder
import ch.evvarix.nfcapp.ui.activities.simplecommissioning.impl.SimpleCommissioningControllerImpl
import changelistener.ValueChangeListener
import app.ui.configuration.ConfigurationActivity2
import app.ui.configuration.ControllerWrapper
import app.ui.configuration.DeviceController
import dagger.android.AndroidInjection
import javax.inject.Inject
import app.ui.configuration.ScreenState
import valuechange.ValueChange

class SimpleCommissioningActivity : ConfigurationActivity2() {

    @Inject
    lateinit var simpleCommissioningController: SimpleCommissioningControllerImpl
    /**
     * The base class reaches the controller through this property, so the injected instance must
     * be set before the property is read.
     */
    override val deviceController: DeviceController get() = simpleCommissioningController

    override fun shouldReturnConfig() = false

    /**
     * Serves as screenType, the first argument of every setTitleResources and setTitleAndSubTitle
     * call below.
     */
    private val titleResId: Int = R.string.simple_commissioning_screen_title

    /**
     * Each applyStateDefinition maps a step or screen state to a screen: errors use
     * ErrorStateBuilder, waits use WaitingStateBuilder and ongoing work uses ProgressStateBuilder.
     */
    override fun initStates() {
        applyStateDefinition(
            ActivationStep.READY,
            WaitingStateBuilder()
                .setTitleResources(screenType, R.string.empty)
                .setMessages(R.string.empty, R.string.empty)
                .setDrawableIds(
                    R.drawable.nfc_scan_animation,
                    R.drawable.converter_placement_animation
                )
                .build()
        )

        // WRITING is the only progress state here built with setDismissible.
        applyStateDefinition(
            ScreenState.WRITING,
            ProgressStateBuilder()
                .setTitleResources(screenType, R.string.transmit_progress_title)
                .setMessages(
                    R.string.transmit_progress_message,
                    R.string.transmit_progress_message_converter
                )
                .setDismissible()
                .build()
        )

        applyStateDefinition(
            ActivationStep.ERROR_TRY_AGAIN,
            ErrorStateBuilder()
                .setTitleResources(screenType, R.string.communication_error_title)
                .setMessages(
                    R.string.scan_error_message_try_again,
                    R.string.scan_error_message_try_again_converter
                )
                .build()
        )
        applyStateDefinition(
            ActivationStep.ERROR_POWER_ON,
            ErrorStateBuilder()
                .setTitleResources(screenType, R.string.communication_error_title)
                .setMessage(R.string.scan_error_message_power_on)
                .build()
        )
        applyStateDefinition(
            ActivationStep.ERROR_WRONG_POWER_STATE,
            ErrorStateBuilder()
                .setTitleResources(screenType, R.string.simple_commissioning_wrong_power_state_title)
                .setMessage(R.string.transmit_error_wrongPowerState_message)
                .build()
        )
        applyStateDefinition(
            ActivationStep.ERROR_WRONG_TYPE,
            ErrorStateBuilder()
                .setTitleResources(screenType, R.string.transmit_error_wrongType_title)
                .setMessage(R.string.simple_commissioning_error_wrongType_message)
                .setMessageArgs(arrayOf("?", "?"))
                .build()
        )
        // Profile mismatch and wrong device show the same wrong-configuration message and differ
        // only in their titles.
        applyStateDefinition(
            ActivationStep.ERROR_PROFILE_MISMATCH,
            ErrorStateBuilder()
                .setTitleResources(screenType, R.string.transmit_error_wrongType_title)
                .setMessage(R.string.simple_commissioning_transmit_error_wrongConfiguration_message)
                .build()
        )
        applyStateDefinition(
            ActivationStep.ERROR_WRONG_DEVICE,
            ErrorStateBuilder()
                .setTitleResources(screenType, R.string.transmit_error_wrongDevice_title)
                .setMessage(R.string.simple_commissioning_transmit_error_wrongConfiguration_message)
                .build()
        )
        applyStateDefinition(
            ActivationStep.ERROR_UNSUPPORTED_TAG,
            ErrorStateBuilder()
                .setTitleResources(screenType, R.string.communication_error_title)
                .setMessage(R.string.scan_error_message_unsupported_tag)
                .build()
        )
        applyStateDefinition(
            ActivationStep.ERROR_EEPROM_UNINITIALIZED,
            ErrorStateBuilder()
                .setTitleResources(screenType, R.string.empty)
                .setMessage(R.string.scan_error_message_eeprom_uninitialized)
                .build()
        )

        applyStateDefinition(
            ActivationStep.CONVERTER_OFF,
            WaitingStateBuilder()
                .setTitleResources(screenType, R.string.start_view_title_waiting)
                .setMessage(R.string.start_view_msg_waiting)
                .setMessageArgs(arrayOf("?"))
                .setDrawable(R.drawable.converter_switch_on_animation)
                .build()
        )
        applyStateDefinition(
            ActivationStep.CONVERTER_POWER_SAVING,
            WaitingStateBuilder()
                .setTitleResources(screenType, R.string.power_saving_title)
                .setMessage(R.string.power_saving_msg)
                .setDrawable(R.drawable.converter_power_saving_animation)
                .build()
        )
        // The stored definition is read back after applyStateDefinition so a retry button can be
        // attached to it; if none is found, ?.apply skips this and the screen shows no button.
        val powerSavingStateDefinition =
            stateUi.getStateDefinition(ActivationStep.CONVERTER_POWER_SAVING)
        powerSavingStateDefinition?.apply {
            setButton(
                R.drawable.ic_restart_nfc,
                0,
                { onRetryClicked(this@SimpleCommissioningActivity, it) },
                ContextCompat.getColor(this@SimpleCommissioningActivity, R.color.graphics_primary)
            )
        }
        applyStateDefinition(
            ActivationStep.CONVERTER_UPDATE,
            ProgressStateBuilder()
                .setTitleResources(screenType, R.string.firmware_update_title)
                .setMessage(R.string.firmware_update_msg)
                .build()
        )

        // Uses the same message text as ERROR_PROFILE_MISMATCH and ERROR_WRONG_DEVICE but has its
        // own title.
        applyStateDefinition(
            ScreenState.ERROR_WRITING_TO_DIFFERENTLY_CONFIGURED_DEVICE,
            ErrorStateBuilder()
                .setTitleResources(screenType, R.string.simple_commissioning_transmit_error_wrongConfiguration_title)
                .setMessage(R.string.simple_commissioning_transmit_error_wrongConfiguration_message)
                .build()
        )
    }

    companion object {
        /**
         * Ignores the clicked view and returns to READY, the waiting state with the scan and
         * placement animations.
         */
        private fun onRetryClicked(activity: SimpleCommissioningActivity, view: View) {
            activity.showActivationStep(ActivationStep.READY)
        }
    }

    /**
     * Injection runs before super.onCreate, so simpleCommissioningController is already set if the
     * base class reads deviceController during creation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Initiate injection
        AndroidInjection.inject(this)

        // Execute call for super
        super.onCreate(savedInstanceState)

        // Expert mode is taken from the application preferences each time the activity is created.
        configurationUi.setExpertMode(applicationPrefs.isExpertMode)

        setAppBarVisibility(View.VISIBLE)

        // Create and set default state handler
        stateHandler = ControllerWrapper(simpleCommissioningController)
        // Opens on the configuration page; every later page change goes through this stateHandler.
        stateHandler.showScreen(ScreenState.SIMPLE_COMMISSIONING_CONFIGURATION)

    }

    /**
     * Registered for property name "*"; the change argument is never read, and each delivered
     * change only triggers refreshViews.
     */
    @Suppress("UNUSED_PARAMETER")
    @ValueChangeListener(propertyName = "*")
    fun onValueChanged(change: ValueChange<*>) { configurationUi.refreshViews() }

    override val screenType: Int get() = titleResId

    /** The configuration page shows the profile's simple commissioning parameter groups to edit. */
    override fun createUiProfile() =
        buildDefaultUiProfile(fullUiProfile.simpleCommissioningWorkflowConfiguration?.displayParameterGroups.orEmpty())

    /**
     * Defines three pages: configuration continues to review, review continues to WRITING, and
     * success leads back to review or out of the activity.
     */
    override fun initializeComponents() {

        // Simple commissioning configuration page
        updateStateDefinition(
            ScreenState.SIMPLE_COMMISSIONING_CONFIGURATION,
            ConfigurationUiImpl.StateDefinition.StateDefinitionBuilder(resources)
                .setTitleAndSubTitle(
                    screenType,
                    R.string.simple_commissioning_configure_subtitle
                )
                .setBackButton(R.string.simple_commissioning_undo_button, false) {
                    // undoChanges runs first and resetConfiguration second, so this back button
                    // does more than the one on the review page, which only undoes.
                    simpleCommissioningController.undoChanges()
                    simpleCommissioningController.resetConfiguration()
                }
                .setBackEnablement { simpleCommissioningController.isReadyToContinue() || simpleCommissioningController.hasUndoableChanges() }
                .applyButton(R.string.simple_commissioning_continue_button) {
                    // Continue only moves to the review page; nothing is written at this step.
                    stateHandler.showScreen(ScreenState.SIMPLE_COMMISSIONING_REVIEW)
                }
                .setContinueEnablement { simpleCommissioningController.isReadyToContinue() }
                .build()
        )

        // Simple commissioning review page
        updateStateDefinition(
            ScreenState.SIMPLE_COMMISSIONING_REVIEW,
            ConfigurationUiImpl.StateDefinition.StateDefinitionBuilder(resources)
                .setTitleAndSubTitle(
                    screenType,
                    R.string.simple_commissioning_review_subtitle
                )
                .setBackButton(R.string.simple_commissioning_undo_button, false) {
                    // Unlike the configuration page, this back button undoes without resetting the
                    // configuration.
                    simpleCommissioningController.undoChanges()
                }
                .setBackEnablement { simpleCommissioningController.hasUndoableChanges() }
                .applyButton(R.string.simple_commissioning_write) {
                    // Showing WRITING brings up the dismissible progress screen defined in
                    // initStates.
                    stateHandler.showScreen(ScreenState.WRITING)
                }
                .setContinueEnablement { simpleCommissioningController.isReadyToContinue() }
                .build()
        )

        // Simple Commissioning success page
        updateStateDefinition(
            ScreenState.SIMPLE_COMMISSIONING_SUCCESSFUL,
            ConfigurationUiImpl.StateDefinition.StateDefinitionBuilder(resources)
                .setTitleAndSubTitle(
                    screenType,
                    R.string.simple_commissioning_success_subtitle
                )
                .applyNextButton(R.string.simple_commissioning_next_device) {
                    // The next device starts from the review page, not the configuration page.
                    stateHandler.showScreen(ScreenState.SIMPLE_COMMISSIONING_REVIEW)
                }
                .setContinueButton(R.string.simple_commissioning_return_to_configuration_activity, false) {
                    // Leaves through normal back handling instead of changing pages.
                    this@SimpleCommissioningActivity.onBackPressed()
                }
                .enableVerticalButtons()
                .build()
        )
    }

}
