package ch.evvarix.nfcapp.cloud.impl.report

import correlation.CorrelationId

/**
 * Asks the report API for the reports of the sensor [slaveSerial] on the device with [nfcId] and [sic].
 */
data class GetReportsListRequest(
    val nfcId: String,
    val sic: String,
    val slaveSerial: String,
    val correlationId: CorrelationId
)
