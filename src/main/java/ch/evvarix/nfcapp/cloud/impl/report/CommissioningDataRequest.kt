package ch.evvarix.nfcapp.cloud.impl.report

import ch.evvarix.nfcapp.cloud.impl.DeviceDataSample

/**
 * The content of a commissioning report: the data profile, when the values were read, the language,
 * time zone and units to print them in, and the values.
 */
data class CommissioningDataRequest(
    val profileId: String,
    val timestamp: Long,
    val language: String,
    val timezone: String,
    val units: Map<String, String>,
    val deviceDataSample: DeviceDataSample
)
