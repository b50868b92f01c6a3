package ch.evvarix.nfcapp.cloud.impl.report

import correlation.CorrelationId

/**
 * Asks the report API to create the commissioning report of the device with [nfcId] and [sic].
 */
data class CommissioningGenerateReportRequest(
    val nfcId: String,
    val sic: String,
    val commissioningData: CommissioningDataRequest,
    val correlationId: CorrelationId
)
