/*
 * Turns cloud requests into short text descriptions and passes them to the assistant event log
 * handler, either through onRequestDeleted or, as a CLOUD_UPLOAD event, through onResponse. Both
 * entry points first filter by request type, so only some requests ever reach the handler. They
 * then describe the payload taken from the request and forward its type, HTTP error code, error
 * message, correlation id and device serial.
 */
package ch.evvarix.nfcapp.cloud.impl

import ch.evvarix.cloud.server.deviceapi.v2.to.DeviceNetworkV2
import ch.evvarix.nfcapp.analytics.AssistantEventLogEntry
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler
import ch.evvarix.nfcapp.cloud.CloudRequest
import ch.evvarix.nfcapp.cloud.CloudUploadHandler
import ch.evvarix.nfcapp.cloud.impl.report.GenerateReportRequest
import app.device.config.CloudEventLoggingSettings.LoggingContext

class CloudRequestEventLogger(
    private val eventHandler: AssistantEventLogEventHandler
) {
    /**
     * Renders a payload recursively: a list is described element by element, so two network
     * devices become "[{address, serial}, {address, serial}]", and null yields an empty string.
     */
    private fun describePayload(payload: Any?): String {
        return when (payload) {
            is DeviceDataSample -> CloudUploadHandler.toSampleMap(payload, false).toString()
            is DeviceNetworkV2.NetworkDevice -> "{${payload.address}, ${payload.serialNumber}}"
            is GenerateReportRequest -> describeReportRequest(payload)
            is List<*> -> payload.map { describePayload(it) }.toString()
            null -> ""
            else -> payload.toString()
        }
    }

    // Only device data, network information and report requests are logged
    private fun shouldLog(request: CloudRequest): Boolean {
        // The when is exhaustive over the enum constants plus null, so adding a new RequestType
        // stops compilation until it is classified here.
        return when (request.type) {
            null -> false
            CloudRequest.RequestType.DEVICE_DATA,
            CloudRequest.RequestType.BROKERED_NETWORK_INFORMATION,
            CloudRequest.RequestType.GEN_REPORT -> true
            CloudRequest.RequestType.EVENT_LOG_MESSAGE -> false
        }
    }

    fun describeReportRequest(request: GenerateReportRequest): String {
        return "{${request.templateData.templateId}, ${request.templateData.language}}"
    }

    fun describeRequest(request: CloudRequest): String {
        // The payload is read as Any? so describePayload can dispatch on its runtime type.
        return describePayload(request.cloudRequestPayload.getPayload<Any?>())
    }

    fun logRequest(request: CloudRequest, loggingContext: LoggingContext?) {
        if (!shouldLog(request)) {
            return
        }
        // Values missing on the request are passed through as they are, except the device serial,
        // which falls back to an empty string when no cloud device is attached.
        eventHandler.onRequestDeleted(
            describeRequest(request),
            request.type.toString(),
            request.eventState.toString(),
            request.httpErrorCode,
            request.errorMessage,
            request.correlationId,
            request.cloudDevice?.serialNumber ?: "",
            loggingContext
        )
    }

    fun logCloudUpload(request: CloudRequest) {
        if (!shouldLog(request)) {
            return
        }
        // Carries the same data as logRequest, but without the event state, tagged as CLOUD_UPLOAD
        // and with no logging context.
        eventHandler.onResponse(
            AssistantEventLogEntry.EventId.CLOUD_UPLOAD,
            describeRequest(request),
            request.type.toString(),
            request.httpErrorCode,
            request.errorMessage,
            request.correlationId,
            request.cloudDevice?.serialNumber ?: "",
            null
        )
    }
}
