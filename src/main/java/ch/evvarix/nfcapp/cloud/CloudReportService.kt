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
     * Reloads the signed-in user's info on the executor, without waiting for it.
     *
     * @param correlationId id the user info requests are sent with.
     */
    fun updateCloudUserOnExecutor(correlationId: CorrelationId)

    /**
     * Gets report descriptors matching the specified request.
     *
     * @param request specifies the request for report descriptors
     * @return list of descriptors matching the request
     */
    fun listReports(request: GetReportsListRequest): List<ReportDescriptor>?

    /**
     * Asks the Cloud for its status on the executor, without waiting for it.
     */
    fun updateCloudStatusOnExecutor()

    /**
     * Reloads the signed-in user's info.
     *
     * @param correlationId id the user info requests are sent with.
     */
    fun updateCloudUser(correlationId: CorrelationId)

    /**
     * Schedules an upload of the stored requests, or leaves it to the background scheduler when
     * the Cloud is not available.
     */
    fun sendPersistedCloudRequests()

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
     * Uploads the stored requests and waits until the upload is done. While upload is suppressed,
     * it only schedules a later background upload.
     */
    fun uploadEvents()

    /**
     * Verifies if App Version is supported
     *
     * @return version check response.
     */
    fun checkAppVersion(parameters: VersionCheckCallParameters): AppVersionSupportStatus?
}
