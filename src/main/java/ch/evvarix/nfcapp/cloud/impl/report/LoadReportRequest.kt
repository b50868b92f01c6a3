package ch.evvarix.nfcapp.cloud.impl.report

import ch.evvarix.nfcapp.cloud.AppSupportedReportType
import correlation.CorrelationId

/**
 * Asks the report API for the PDF of one report.
 */
data class LoadReportRequest(
    val reportId: String,
    val nfcId: String,
    val sic: String,
    val reportType: AppSupportedReportType,
    val correlationId: CorrelationId
)
