package ch.evvarix.nfcapp.cloud.impl.report

import ch.evvarix.nfcapp.cloud.ReportTemplateData
import correlation.CorrelationId

/**
 * Asks the report API to create a MID report for the sensor [serialNumber], measured through the
 * device with [nfcId] and [sic]. Queued as a request payload until it is sent.
 */
data class GenerateReportRequest(
    val serialNumber: String,
    val nfcId: String,
    val sic: String,
    val templateData: ReportTemplateData,
    val correlationId: CorrelationId
)
