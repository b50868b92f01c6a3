/*
 * Turns device configurations, report requests and event log entries into DeviceCloudRequest
 * objects that carry a type and a CloudPayload. Device data is the VavapValueMapper samples of a
 * configuration, keyed by datapoint cloud id, and the device is a CloudDevice made from that
 * configuration. Every request except the report request is sent as the connector factory's
 * current user at the moment it is built.
 */
package ch.evvarix.nfcapp.cloud.impl

import ch.evvarix.nfcapp.analytics.AssistantEventLogEntry
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory
import ch.evvarix.nfcapp.cloud.CloudDevice
import ch.evvarix.nfcapp.cloud.CloudPayload
import ch.evvarix.nfcapp.cloud.CloudRequest
import ch.evvarix.nfcapp.cloud.CloudRequestFactory
import ch.evvarix.nfcapp.cloud.DeviceCloudRequest
import ch.evvarix.nfcapp.cloud.impl.report.GenerateReportRequest
import ch.evvarix.nfcapp.model.config.ConfigurationFactory
import configuration.DeviceConfiguration2

/**
 * Builds the cloud requests of the signed-in user: device data (all values, or on sync only the
 * values that changed), report generation and event log entries.
 */
class AssistantCloudRequestFactory(
    private val valueMapper: VavapValueMapper,
    private val configurationFactory: ConfigurationFactory,
    private val cloudConnectorFactory: CloudConnectorFactory,
) : CloudRequestFactory {

    /**
     * Shared by the full upload and the sync. The samples go in as they are given, so the caller
     * alone decides which keys are sent.
     */
    private fun deviceDataRequest(configuration: DeviceConfiguration2, values: Map<String, DataSample>): CloudRequest {
        val request = DeviceCloudRequest(cloudConnectorFactory.currentUser)
        request.type = CloudRequest.RequestType.DEVICE_DATA
        request.cloudDevice = CloudDevice(configuration)
        request.cloudRequestPayload = CloudPayload(DeviceDataSample(values))
        return request
    }

    override fun createSyncRequests(
        oldConfiguration: DeviceConfiguration2,
        newConfiguration: DeviceConfiguration2,
        changedDataOnly: Boolean
    ): List<CloudRequest> {
        val newValues = valueMapper.mapToDataSample(newConfiguration).values
        // Without changedDataOnly the old configuration is never mapped, and every value of the
        // new one goes up.
        if (!changedDataOnly) {
            return listOf(deviceDataRequest(newConfiguration, newValues))
        }
        val oldValues = valueMapper.mapToDataSample(oldConfiguration).values
        // A key that is absent from the old map counts as changed, because oldValues[key] is then
        // null. Keys found only in the old map are not sent. Old {a=1, b=2} and new {a=1, b=3,
        // c=4} give {b=3, c=4}. Samples compare as data classes, so BigDecimal 1.0 and 1.00 count
        // as different.
        val changed = newValues.filter { (key, sample) -> oldValues[key] != sample }
        return if (changed.isEmpty()) emptyList() else listOf(deviceDataRequest(newConfiguration, changed))
    }

    override fun createReportRequest(user: CloudUser, reportRequest: GenerateReportRequest): CloudRequest {
        val request = DeviceCloudRequest(user)
        request.type = CloudRequest.RequestType.GEN_REPORT
        request.cloudRequestPayload = CloudPayload(reportRequest)
        return request
    }

    override fun createRequests(configuration: DeviceConfiguration2): List<CloudRequest> =
        listOf(deviceDataRequest(configuration, valueMapper.mapToDataSample(configuration).values))

    override fun createEventRequest(timestamp: Long, content: AssistantEventLogEntry): CloudRequest {
        val request = DeviceCloudRequest(cloudConnectorFactory.currentUser)
        request.timestamp = timestamp
        request.type = CloudRequest.RequestType.EVENT_LOG_MESSAGE
        request.cloudRequestPayload = CloudPayload(content)
        return request
    }
}
