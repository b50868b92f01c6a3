/*
 * Runs a step-by-step report workflow on Android: it waits for a converter, checks permissions,
 * lets the user pick a template, enter information, attach pictures, generate and load a report,
 * and then schedule the result. The injected ZalveNixController is exposed as deviceController and
 * wrapped in a ControllerWrapper that becomes stateHandler. Each workflow state is mapped to a
 * screen definition in initStates and initializeComponents. Network events from the Otto event bus
 * update the connection indicator on the main thread. Leaving the workflow asks for confirmation
 * while report data is unsaved or a result is shown.
 */
package ch.evvarix.nfcapp.ui.activities.mid.report

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast

import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import app.mid.BaseMidActivity
import app.mid.MidErrorCode
import app.zalvenix.ZalveNixController
import app.zalvenix.impl.PermissionState
import app.zalvenix.impl.ReportResult
import app.zalvenix.impl.ReportScheduleError
import app.zalvenix.impl.ReportStep
import app.ui.configuration.ConfigurationPhase
import app.ui.configuration.ControllerWrapper
import app.ui.configuration.DeviceController

import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.cloud.NetworkAvailableEvent
import ch.evvarix.nfcapp.ui.activities.ConfigurationUiImpl
import ch.evvarix.nfcapp.ui.activities.NfcConverterActivity
import ch.evvarix.nfcapp.ui.activities.WriteState

import ch.ergon.android.util.FileOpener
import ch.ergon.android.util.Logger2

import dagger.android.AndroidInjection

import java.io.File
import java.io.IOException

import javax.inject.Inject

class ZalveNixActivity : BaseMidActivity() {

    private val log = Logger2.LogTag(ZalveNixActivity::class.java)

    @Inject
    lateinit var midController: ZalveNixController

    private var reportFile: File? = null
    /**
     * Passed to PickMultipleVisualMedia, so the system picker lets the user select at most 5
     * images.
     */
    private val maxPictures = 5

    // List to pick pictures
    private val pickPicturesLauncher = registerForActivityResult(
            ActivityResultContracts.PickMultipleVisualMedia(maxPictures)) {
        // An empty list, such as when the user backs out of the picker, leaves the controller's
        // images as they were.
        if (!it.isEmpty()) {
            midController.setImages(it)
        }
    }

    // Check if report activity came back
    private val openReportLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // The result is ignored, so returning from the report viewer in any way, OK or cancelled,
        // ends this activity.
        finish()
    }

    private val titleResId = R.string.mid_report_screen_title

    override fun initStates() {
        super.initStates()
        applyStateDefinition(WriteState.READY, WaitingStateBuilder()
            .setTitleResources(screenType, R.string.empty)
            .setMessages(R.string.scan_ready_message, R.string.scan_ok_message_converter)
            .setDrawableIds(R.drawable.nfc_scan_animation, R.drawable.converter_placement_animation).build())
        applyStateDefinition(WriteState.CONVERTER_OFF, WaitingStateBuilder()
            .setTitleResources(screenType, R.string.start_view_title_waiting).setMessage(R.string.start_view_msg_waiting)
            .setMessageArgs("?").setDrawable(R.drawable.converter_switch_on_animation).build())
        applyStateDefinition(WriteState.CONVERTER_POWER_SAVING, WaitingStateBuilder()
            .setTitleResources(screenType, R.string.power_saving_title).setMessage(R.string.power_saving_msg)
            .setDrawable(R.drawable.converter_power_saving_animation).build())
        // getStateDefinition can return null, and then ?. adds no button; when the definition
        // exists, the button puts the converter back to READY.
        stateUi.getStateDefinition(WriteState.CONVERTER_POWER_SAVING)
            ?.setButton(
                R.drawable.ic_restart_nfc,
                0,
                { setConverterState(WriteState.READY) },
                ContextCompat.getColor(this, R.color.graphics_primary)
            )
        applyStateDefinition(WriteState.CONVERTER_UPDATE, ProgressStateBuilder()
            .setTitleResources(screenType, R.string.firmware_update_title)
            .setMessage(R.string.firmware_update_msg).build())
        applyStateDefinition(
            MidErrorCode.ERROR_INITIAL_CONFIGURATION_NOT_POWERED,
            ErrorStateBuilder()
                .setTitleResources(screenType, R.string.initial_configuration_not_powered_title)
                .setMessage(R.string.workflow_error_wrong_power_state_message)
                .setMessageArgs(getString(R.string.mid_report_title))
                .build()
        )
        stateUi.setButtonOptions(false, false)

        // Shown when the user lacks the needed role; the link and its label point to the role
        // documentation strings.
        applyStateDefinition(
            MidErrorCode.ERROR_HAS_NO_ROLE,
            ErrorStateBuilder().setTitleResources(screenType, R.string.empty)
                .setMessage(R.string.mid_error_has_no_role)
                .setLink(getString(R.string.mid_role_documentation_url))
                .setLinkMessage(getString(R.string.mid_role_documentation_application_action))
                .build()
        )

        // Screen for a failed scheduleReport call, which is triggered from the ReportResult
        // screens built in initializeComponents.
        applyStateDefinition(
            ReportScheduleError.UNRECOVERABLE_ERROR_SCHEDULE_REPORT,
            ErrorStateBuilder().setTitleResources(screenType, R.string.mid_report_error_generate)
                .setMessage(R.string.report_error_general).build()
        )
    }

    // ----------------- Cleaning -----------------

    fun deleteReportFile() {
        try {
            // With no report file set, ?. skips the delete.
            reportFile?.delete()
        } catch (exception: IOException) {
            log.warn(exception, "error deleting report pdf")
        }
    }

    // Warn before leaving while the controller has unsaved report data or a report result is shown
    private fun isExitWarningNeeded(): Boolean {
        // Uses an is-check, so any ReportResult value currently held by stateHandler counts as a
        // shown result.
        return midController.hasUnsavedReport() || stateHandler.state is ReportResult
    }

    override fun finishConfiguration() {
        if (isExitWarningNeeded()) {
            // The dialog can't be dismissed by tapping outside or pressing back, so the user must
            // pick one of the two buttons. Only the positive button calls
            // super.finishConfiguration; the negative one calls stateHandler.cancel.
            AlertDialog.Builder(this).setMessage(getString(R.string.mid_report_exit_warning_msg))
                .setPositiveButton(getString(R.string.mid_report_exit_warning_ok)) { _, _ ->
                    // On acknowledge: exit configuration
                    super.finishConfiguration()
                }.setNegativeButton(getString(R.string.mid_report_exit_warning_cancel)) { _, _ ->
                    // On cancel: cancel configuration
                    stateHandler.cancel()

                }.setCancelable(false).create().show()
        } else {
            super.finishConfiguration()
        }
    }

    // ---------------------------------------------

    // ----------------- Report activity -----------------

    fun setReportFile(file: File?) {
        // Accepts null, which clears the stored file so deleteReportFile then does nothing.
        reportFile = file
    }

    fun openReportFile() {
        // Precondition: setReportFile must have been given a non-null file first, or !! throws a
        // NullPointerException. Both the launcher result and this callback call finish, so the
        // activity closes however the viewer is left.
        FileOpener.openFile(this, reportFile!!, openReportLauncher) {
            // Close activity after opening finishes
            finish()
        }
    }

    // ---------------------------------------------

    override val deviceController: DeviceController get() = midController

    // ----------------- Set pictures -----------------
    private fun launchPicturePicker() {
        // Limits the picker to images; the count limit comes from maxPictures, which was set when
        // the launcher was registered.
        pickPicturesLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
    }

    fun showTooManyPicturesToast() {
        // Uses the application context, so the toast does not depend on this activity's window.
        Toast.makeText(
            applicationContext,
            R.string.mid_report_warning_toast_too_many_pictures_selected,
            Toast.LENGTH_LONG
        )
            .show()
    }

    // ---------------------------------------------

    override fun shouldReturnConfig(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes before super.onCreate, so the lateinit midController is set before any
        // base-class setup reads deviceController.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        // stateHandler wraps the same controller that deviceController returns, so state changes
        // go through midController.
        stateHandler = ControllerWrapper(deviceController)
        findViewById<View>(R.id.text_header_3).visibility = View.INVISIBLE
        // Registered here and unregistered in onDestroy, so the subscriber lives exactly as long
        // as the activity.
        eventBus.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        eventBus.unregister(this)
    }

    @com.squareup.otto.Subscribe
    fun onEvent(networkAvailableEvent: NetworkAvailableEvent) {
        // Events can arrive on the posting thread, so the view update is posted to the main looper
        // instead of run in place.
        log.info("Network available event received: " + networkAvailableEvent.isConnected + ".")
        // Post UI updates to the main thread
        Handler(Looper.getMainLooper()).post {
            uiHandler.setConnected(networkAvailableEvent.isConnected)
        }
    }

    override fun onResume() {
        super.onResume()
        // Only a fresh workflow still in INIT is moved to the permission check; later resumes keep
        // whatever step is current.
        if (stateHandler.state == ConfigurationPhase.INIT) {
            stateHandler.setState(PermissionState.INITIAL_MID_PERMISSION_UNKNOWN)
        }
        // Syncs the indicator with the controller's current connection flag on every resume,
        // independent of bus events.
        uiHandler.setConnected(midController.isConnected)
    }

    /**
     * Every screen in this activity uses the same title resource,
     * R.string.mid_report_screen_title.
     */
    override val screenType: Int get() {
        return titleResId
    }

    override fun initializeComponents() {
        // The permission step uses the screen that createConfigurationUi builds instead of a
        // builder here.
        updateStateDefinition(
            PermissionState.INITIAL_MID_PERMISSION_UNKNOWN,
            createConfigurationUi()
        )

        // Both template steps, with buttons enabled and disabled, share one screen definition.
        updateStates(
            listOf(
                ReportStep.SELECT_TEMPLATE_BUTTONS_ENABLED,
                ReportStep.SELECT_TEMPLATE_BUTTONS_DISABLED
            ),
            ConfigurationUiImpl.StateDefinition.StateDefinitionBuilder(resources)
                .setTitleAndSubTitle(screenType, R.string.mid_report_screen_template_sub_title).build()
        )

        updateStateDefinition(
            ReportStep.REPORT_INFORMATION,
            ConfigurationUiImpl.StateDefinition.StateDefinitionBuilder(resources)
                .setTitleAndSubTitle(screenType, R.string.mid_report_screen_rep_info_sub_title)
                .setContinueButton(R.string.mid_report_button_continue) {
                    // Uses stateHandler.setState, while the picture screens call changeState to
                    // move on.
                    stateHandler.setState(ReportStep.SELECT_PICTURE)
                }.build()
        )

        updateStateDefinition(
            ReportStep.SELECT_PICTURE, ConfigurationUiImpl.StateDefinition.StateDefinitionBuilder(resources)
                .setTitleAndSubTitle(screenType, R.string.mid_report_screen_picture_sub_title)
                .enableVerticalButtons()
                .setBackButton(R.string.mid_report_button_select_picture) {
                    launchPicturePicker()
                }
                .setContinueButton(R.string.mid_report_button_skip, false) {
                    // Skipping pictures goes straight to ADDITIONAL_INFORMATION, the same target
                    // as continuing from PICTURE_OVERVIEW.
                    changeState(ReportStep.ADDITIONAL_INFORMATION)
                }.build()
        )
        updateStateDefinition(
            ReportStep.PICTURE_OVERVIEW, ConfigurationUiImpl.StateDefinition.StateDefinitionBuilder(resources)
                .setTitleAndSubTitle(screenType, R.string.mid_report_screen_picture_sub_title)
                .setContinueButton(R.string.mid_report_button_continue) {
                    changeState(ReportStep.ADDITIONAL_INFORMATION)
                }.build()
        )
        updateStateDefinition(
            ReportStep.ADDITIONAL_INFORMATION,
            ConfigurationUiImpl.StateDefinition.StateDefinitionBuilder(resources)
                .setTitleAndSubTitle(screenType, R.string.mid_report_screen_add_info_sub_title)
                .setContinueButton(R.string.mid_report_button_continue) {
                    // Continuing from the additional information step starts report generation.
                    stateHandler.setState(ReportStep.GENERATE_REPORT)
                }.build()
        )
        // The generate and load steps get only an empty subtitle and no buttons of their own.
        updateStateDefinition(
            ReportStep.GENERATE_REPORT, ConfigurationUiImpl.StateDefinition.StateDefinitionBuilder(resources)
                .setTitleAndSubTitle(screenType, R.string.empty)
                .build()
        )
        updateStateDefinition(
            ReportStep.LOAD_REPORT, ConfigurationUiImpl.StateDefinition.StateDefinitionBuilder(resources)
                .setTitleAndSubTitle(screenType, R.string.empty)
                .build()
        )

        updateStateDefinition(
            ReportStep.LOAD_REPORT_ERROR, ConfigurationUiImpl.StateDefinition.StateDefinitionBuilder(resources)
                .setTitleAndSubTitle(screenType, R.string.mid_report_screen_download_sub_title)
                // Don't show back button.
                .setBackVisibility { false }
                .setContinueButton(R.string.mid_report_button_retry) {
                    // Try to retrieve a new report
                    stateHandler.setState(ReportStep.LOAD_REPORT)
                }.build()
        )

        updateStateDefinition(
            ReportStep.LOAD_REPORT_ERROR_CLOUD_NOT_AVAILABLE,
            ConfigurationUiImpl.StateDefinition.StateDefinitionBuilder(resources)
                .setTitleAndSubTitle(screenType, R.string.mid_report_screen_download_sub_title)
                // Don't show back button.
                .setBackVisibility { false }
                .setContinueButton(R.string.mid_report_button_continue) {
                    // Uses finishConfiguration, so the exit warning still applies if there is
                    // unsaved report data.
                    finishConfiguration()
                }.build()
        )
        // Builds one screen for each ReportResult value. Each lambda captures its own
        // reportStateElement, so canRetry is checked per result. For example, a value whose
        // canRetry returns false shows no retry button and can only proceed.
        for (reportStateElement in ReportResult.values()) {
            updateStateDefinition(
                reportStateElement,
                ConfigurationUiImpl.StateDefinition.StateDefinitionBuilder(resources)
                    .setTitleAndSubTitle(screenType, R.string.mid_report_screen_upload_sub_title)
                    .setBackButton(R.string.mid_report_button_retry) {
                        // Retry goes back to GENERATE_REPORT, which generates the report again
                        // instead of reloading it.
                        stateHandler.setState(ReportStep.GENERATE_REPORT)
                    }.setBackEnablement { reportStateElement.canRetry() }
                    .setBackVisibility { reportStateElement.canRetry() }
                    .setContinueButton(R.string.mid_report_button_proceed) {
                        // Proceeding hands the result to the controller to be scheduled; a failure
                        // there has its own error screen defined in initStates.
                        midController.scheduleReport()
                    }
                    .build()
            )
        }
    }

}
