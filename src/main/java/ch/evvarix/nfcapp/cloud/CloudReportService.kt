package ch.evvarix.nfcapp.cloud

import correlation.CorrelationId
import ch.evvarix.nfcapp.cloud.impl.report.CommissioningGenerateReportRequest
import ch.evvarix.nfcapp.cloud.impl.report.GenerateReportRequest
import ch.evvarix.nfcapp.cloud.impl.report.GetReportsListRequest
import ch.evvarix.nfcapp.cloud.impl.report.LoadReportRequest
import ch.evvarix.nfcapp.cloud.versionchecker.AppVersionSupportStatus
import ch.evvarix.nfcapp.cloud.versionchecker.VersionCheckCallParameters
import java.io.File

/**
 * Service that deals with communication with the Cloud backend.
 */
interface CloudReportService {

    /**
     * Fetches server generated report available in cloud and stores
     * it in local file.
     *
     * @param reportRequest request which describes the report to be fetched
     * @return downloaded report
     */
    fun loadReport(reportRequest: LoadReportRequest): File?

    /**
     * Cancels report generation job on the Cloud.
     *
     * @param correlationId id of the report to cancel.
     */
    fun cancelReport(correlationId: CorrelationId)

    /**
     * Gets report descriptors matching the specified request.
     *
     * @param request specifies the request for report descriptors
     * @return list of descriptors matching the request
     */
    fun listReports(request: GetReportsListRequest): List<ReportDescriptor>?

    /**
     * Marks cancel status for all reports on the Cloud.
     */
    fun cancelAllReports()

    /**
     * Deletes report file on the Cloud.
     *
     * @param correlationId id of the report to discard.
     */
    fun discardReport(correlationId: CorrelationId)

    /**
     * Takes no correlation id, unlike discardReport and cancelReport, so it cannot target a single
     * report.
     */
    fun clearAllReports()

    /**
     * Initiates report generation on the Cloud.
     *
     * @return id of the report that has been requested
     */
    fun generateReport(reportGenerationRequest: GenerateReportRequest): String?

    /**
     * Initiates commissioning report on the Cloud.
     *
     * @return the report file
     */
    fun generateCommissioningReport(commissioningReportGenerationRequest: CommissioningGenerateReportRequest): File?

    /**
     * Resets all report requests on the Cloud.
     */
    fun resetReports()

    /**
     * Verifies if App Version is supported
     *
     * @return version check response.
     */
    fun checkAppVersion(parameters: VersionCheckCallParameters): AppVersionSupportStatus?
}
