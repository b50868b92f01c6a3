/*
 * Loads the report the activity asks for and turns the outcome into a screen state.
 * startLoadReportCloudRequest cancels any earlier job, deletes the old file and launches a
 * coroutine in the activity's lifecycle scope. On the IO dispatcher it either generates a
 * commissioning report locally or lists and downloads a cloud report. Each path returns a
 * LoadResult: SUCCESS opens the PDF, and failures map to ReportErrorType states.
 */
package app.reports

import androidx.lifecycle.lifecycleScope
import app.base.BaseReportController
import app.controller.ShowReportsController
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler
import ch.evvarix.nfcapp.cloud.AppSupportedReportType
import ch.evvarix.nfcapp.cloud.CloudAvailability
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory
import ch.evvarix.nfcapp.cloud.CloudResult
import ch.evvarix.nfcapp.cloud.ReportDescriptor
import ch.evvarix.nfcapp.cloud.ReportService
import ch.evvarix.nfcapp.ui.activities.ConfigurationState
import ch.evvarix.nfcapp.ui.activities.reports.ShowReportsActivity
import ch.ergon.android.util.Logger2 as Logging
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class ReportLoadController(
    override val activity: ShowReportsActivity,
    networkStateListener: CloudAvailability,
    cloudConnector: CloudConnectorFactory,
    private val reportHandler: ReportService,
    override val logEventHandler: AssistantEventLogEventHandler
) : BaseReportController(activity,
    networkStateListener, cloudConnector), ShowReportsController {
    /**
     * Holds the running load so cancelLoadJob can stop it; null when no load is pending.
     */
    private var loadJob: Job? = null

    override val reportType: AppSupportedReportType?
        get() = activity.reportType

    /**
     * Event name picked from the activity's current report type; a null type falls back to the
     * generic name.
     */
    override val reportEventName: String
        get() = when (reportType) {
            AppSupportedReportType.COMMISSIONING_REPORT -> "showCommissioningReport"
            AppSupportedReportType.CALIBRATION_REPORT -> "showCalibrationReport"
            AppSupportedReportType.MID_REPORT -> "showZalveNix"
            null -> "showReport"
        }

    /**
     * Always false: this controller claims no configuration state itself.
     */
    override fun handlesState(state: ConfigurationState): Boolean {
        return false
    }

    override fun cancelLoadJob() {
        loadJob?.cancel()
        loadJob = null
    }

    override fun startLoadReportCloudRequest() {
        // Cancelling first leaves only the newest request tracked in loadJob, so an earlier load's
        // result is not acted on.
        cancelLoadJob()
        activity.deleteReportFile()
        loadJob = activity.lifecycleScope.launch {
            val res = withContext(Dispatchers.IO) {
                // Commissioning reports are generated from the device configuration; every other
                // type, including a null type, is fetched from the cloud.
                if (activity.reportType == AppSupportedReportType.COMMISSIONING_REPORT) {
                    loadLocalReport()
                } else {
                    loadCloudReport()
                }
            }

            when (res) {
                LoadResult.SUCCESS -> {
                    onLoadSuccess()
                    activity.openReportPdf()
                }
                LoadResult.CLOUD_UNAVAILABLE -> {
                    activity.changeState(ReportErrorType.ERROR_CLOUD_NOT_AVAILABLE)
                }
                LoadResult.REPORT_UNAVAILABLE -> {
                    activity.changeState(ReportErrorType.ERROR_REPORT_NOT_AVAILABLE)
                }
                else -> {
                    logger.error("Failed to load '%s' with Correlation ID '%s'",
                        activity.reportType,
                        activity.deviceConfiguration.correlationId)
                    activity.changeState(ReportErrorType.ERROR_LOAD_REPORT)
                }
            }
        }
    }

    private suspend fun loadLocalReport(): LoadResult {
        val result = reportHandler.generateCommissioningReport(
            activity.deviceConfiguration,
            loggingContext)
        val file = result.result
        return if (file != null) {
            // The file is assigned on the main dispatcher because this function runs inside the IO
            // context.
            withContext(Dispatchers.Main) { activity.reportFile = file }
            LoadResult.SUCCESS
        } else {
            // is failure
            result.toFailureResult()
        }
    }

    private suspend fun loadCloudReport(): LoadResult {
        val result =
            reportHandler.loadReportsList(activity.deviceConfiguration,
                activity.reportType?.slaveType,
                loggingContext)
        val descriptors = result.result
        if (descriptors != null) {
            val relevantReports: MutableList<ReportDescriptor> =
                ArrayList(descriptors.size)
            for (descriptor in descriptors) {
                // Keeps only descriptors whose type equals the requested one; for example, a list
                // holding one calibration and one MID report, asked for a MID report, leaves one
                // entry.
                if (descriptor.type == activity.reportType) {
                    relevantReports.add(descriptor)
                }
            }
            if (relevantReports.isEmpty()) {
                return LoadResult.REPORT_UNAVAILABLE
            }

            // When several descriptors match, the first in list order is downloaded.
            val descriptor = relevantReports.first()
            val reportLoadResult = reportHandler.loadReport(activity.deviceConfiguration,
                descriptor.id,
                descriptor.type,
                loggingContext)
            val report = reportLoadResult.result
            return if (report != null) {
                withContext(Dispatchers.Main) { activity.reportFile = report }
                LoadResult.SUCCESS
            } else {
                // is failure
                reportLoadResult.toFailureResult()
            }
        } else {
            // is failure
            return result.toFailureResult()
        }
    }

    private fun <E> CloudResult<E>.toFailureResult(): LoadResult {
        // Throws IllegalArgumentException if called on a result that carries a value, so it is
        // only for failed calls.
        require(result == null) { "Must indicate an error" }
        // A cloud under maintenance becomes CLOUD_UNAVAILABLE; any other failure becomes the
        // generic ERROR.
        return if (isCloudUnderMaintenance) {
            LoadResult.CLOUD_UNAVAILABLE
        } else LoadResult.ERROR
    }

    enum class LoadResult {
        SUCCESS, ERROR, CLOUD_UNAVAILABLE, REPORT_UNAVAILABLE
    }
    companion object {
        private val logger = Logging.LogTag(ReportLoadController::class.java)
    }
}
