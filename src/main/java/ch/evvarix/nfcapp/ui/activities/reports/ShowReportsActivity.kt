/*
 * Displays a report PDF for a report type named in the launching intent, with a small set of load
 * and error screens. Dagger injects the report controller and an Otto bus, the screen starts in
 * the LOAD_REPORT state, and error screens are keyed by ReportErrorType values. Network events
 * from the bus are moved to the main thread before they update the connection indicator.
 * openReportPdf needs reportFile to be set first. Both ways back from the PDF viewer end by
 * finishing the activity.
 */
package ch.evvarix.nfcapp.ui.activities.reports

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import app.reports.ReportErrorType
import app.reports.ReportLoadState
import app.controller.ShowReportsController as ShowReportController
import app.ui.configuration.ConfigurationActivity2
import app.ui.configuration.ControllerWrapper
import app.ui.configuration.DeviceController
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.cloud.AppSupportedReportType
import ch.evvarix.nfcapp.cloud.NetworkAvailableEvent
import ch.evvarix.nfcapp.ui.activities.ConfigurationUiImpl
import ch.evvarix.nfcapp.ui.activities.NfcConverterActivity.ErrorStateBuilder
import ch.evvarix.nfcapp.ui.activities.NfcConverterActivity.WaitingStateBuilder
import ch.evvarix.nfcapp.ui.activities.WriteState
import ch.ergon.android.util.Logger2
import ch.ergon.android.util.PdfViewer
import dagger.android.AndroidInjection
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe
import java.io.File
import java.io.IOException
import javax.inject.Inject

class ShowReportsActivity : ConfigurationActivity2() {
    companion object;

    @Inject
    lateinit var showReportController: ShowReportController

    @Inject
    lateinit var bus: Bus

    /**
     * Set only in onCreateContent from the "report_type" extra. It stays null when the extra is
     * missing, and in that case the activity finishes.
     */
    var reportType: AppSupportedReportType? = null
        private set
    /**
     * Publicly writable. openReportPdf requires a non-null value, while deleteReportFile accepts
     * null.
     */
    var reportFile: File? = null

    /**
     * Registered in a field initializer because the Activity Result API only accepts registration
     * before the activity reaches STARTED.
     */
    private val resultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            onPdfViewClosed(it)
        }
    private val logger = Logger2.LogTag(ShowReportsActivity::class.java)

    /**
     * The result content is ignored. Any return from the viewer closes this screen.
     */
    private fun onPdfViewClosed(result: ActivityResult) {
        finish()
    }

    fun openReportPdf() {
        // The !! throws a NullPointerException if reportFile was never assigned. The trailing
        // lambda also finishes the activity.
        PdfViewer.openPdf(this, reportFile!!, resultLauncher) {
            finish()
        }
    }

    override val screenType = R.string.show_reports_screen_title

    override fun initStates() {
        applyStateDefinition(
            WriteState.READY,
            WaitingStateBuilder()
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

        stateUi.setButtonOptions(
            false,
            false
        )

        applyStateDefinition(
            ReportErrorType.ERROR_LOAD_REPORT,
            ErrorStateBuilder()
                .setTitleResources(screenType, R.string.show_report_error_load)
                .setMessage(R.string.empty)
                .build()
        )

        applyStateDefinition(
            ReportErrorType.ERROR_REPORT_NOT_AVAILABLE,
            ErrorStateBuilder()
                .setTitleResources(screenType, R.string.show_report_error_report_not_available)
                .setMessage(R.string.empty)
                .build()
        )

        applyStateDefinition(
            ReportErrorType.ERROR_NO_CONNECTION_LOADING_COMMISSIONING_REPORT,
            ErrorStateBuilder()
                .setTitleResources(screenType, R.string.show_report_error_load)
                .setMessage(R.string.show_report_error_message_no_connection_on_loading_commissioning_report)
                .build()
        )

        applyStateDefinition(
            ReportErrorType.ERROR_CLOUD_NOT_AVAILABLE,
            ErrorStateBuilder()
                .setTitleResources(screenType, R.string.show_report_error_load)
                .setMessage(R.string.show_report_error_cloud_not_available)
                .build()
        )
    }

    override val deviceController: DeviceController
        get() = showReportController

    override fun shouldReturnConfig() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so the lateinit controller and bus are set before any
        // base-class code reads deviceController.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        // Paired with unregister in onDestroy, so events reach this activity for its whole
        // lifetime, including while it is paused.
        bus.register(this)
        configurationUi.setExpertMode(true)

        setAppBarVisibility(View.VISIBLE)
        stateHandler = ControllerWrapper(showReportController)
        // Every report load begins in LOAD_REPORT. The retry button below returns to this same
        // state.
        stateHandler.setState(ReportLoadState.LOAD_REPORT)

        findViewById<View>(R.id.text_header_3).visibility = View.INVISIBLE
    }

    override fun onDestroy() {
        super.onDestroy()
        bus.unregister(this)
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {
        super.onCreateContent(savedInstanceState)

        // If the extra is missing, the error is logged and the activity finishes. If the string is
        // not an AppSupportedReportType constant, valueOf throws IllegalArgumentException.
        val reportTypeString = intent.getStringExtra("report_type")
        if (reportTypeString == null) {
            logger.error("Activity was started without reportType specification. ")
            finish()
            return
        }

        reportType = AppSupportedReportType.valueOf(reportTypeString)
    }

    @Subscribe
    fun onEvent(networkAvailableEvent: NetworkAvailableEvent) {
        // The handler may run on whatever thread posted the event, so the UI update is posted to
        // the main looper.
        Handler(Looper.getMainLooper()).post {
            onNetworkAvailableOnMainThread(networkAvailableEvent)
        }
    }

    private fun onNetworkAvailableOnMainThread(networkAvailableEvent: NetworkAvailableEvent) {
        uiHandler.setConnected(networkAvailableEvent.isConnected)
    }

    override fun onResume() {
        super.onResume()
        // Reads the current availability directly, so the indicator is correct after resume even
        // if no event arrives.
        uiHandler.setConnected(showReportController.isNetworkAvailable())
    }

    override fun initializeComponents() {
        updateStateDefinition(
            ReportLoadState.LOAD_REPORT,
            ConfigurationUiImpl.StateDefinition.Builder(resources)
                .setTitleAndSubTitle(screenType, R.string.empty)
                .build()
        )

        updateStateDefinition(
            ReportLoadState.NO_CONNECTION_ON_LOADING_REPORT,
            ConfigurationUiImpl.StateDefinition.Builder(resources)
                .setTitleAndSubTitle(screenType, R.string.show_report_screen_upload_sub_title)
                .setBackButton(R.string.mid_report_button_retry) {
                    stateHandler.setState(ReportLoadState.LOAD_REPORT)
                }
                .setContinueButton(R.string.mid_report_button_proceed) {
                    // Stops the workflow before proceed is called on the controller.
                    deviceController.stopWorkflow()
                    showReportController.proceed()
                }
                .build()
        )
    }

    fun deleteReportFile() {
        try {
            // The safe call does nothing when no file was set, and the Boolean result of delete is
            // discarded.
            reportFile?.delete()
        } catch (e: IOException) {
            logger.debug(e, "error deleting report pdf")
        }
    }
}
