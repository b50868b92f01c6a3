/*
 * Defines callbacks for reporting an assistant's events, errors, tunnel checks and results, each
 * with an empty default body, so an implementation overrides only what it needs. Callers pass the
 * device configuration, event id, request payload, HTTP outcome and logging context as arguments.
 * The interface keeps no state and fixes no call order. The companion's noOp instance overrides
 * nothing, so passing it turns every report into a no-op.
 */
package ch.evvarix.nfcapp.analytics

import app.device.config.CloudEventLoggingSettings
import correlation.CorrelationId
import configuration.DeviceConfiguration2 as DeviceConfiguration
import nfc.MpTunnelCheckResult
import nfc.NfcChipType
import java.util.Date

interface AssistantEventLogEventHandler {

    /**
     * Configuration is nullable here, unlike in onEvent or onResult, so implementations must
     * handle a null configuration.
     */
    fun onStart(
        configuration: DeviceConfiguration?,
        startTime: Date,
        eventId: AssistantEventLogEntry.EventId
    ) = Unit

    /**
     * Unlike onResponse, this takes no event id but adds requestState; errorMessage, correlationId
     * and context may each be null.
     */
    fun onRequestDeleted(
        payload: String,
        eventType: String,
        requestState: String,
        httpErrorCode: Int,
        errorMessage: String?,
        correlationId: CorrelationId?,
        cloudDeviceSerialNumber: String,
        context: CloudEventLoggingSettings.LoggingContext?
    ) = Unit

    fun onError(e: Throwable) = Unit

    /**
     * Ties a failure to the event it belongs to, whereas onError receives only the throwable.
     */
    fun onEventError(eventId: AssistantEventLogEntry.EventId, e: Throwable) = Unit

    fun onEvent(
        eventId: AssistantEventLogEntry.EventId,
        payload: String,
        eventType: String,
        configuration: DeviceConfiguration,
        context: CloudEventLoggingSettings.LoggingContext?
    ) = Unit

    fun onHighScore(nickname: String, highScore: Int) = Unit

    fun onResult(
        eventId: AssistantEventLogEntry.EventId,
        success: Boolean,
        configuration: DeviceConfiguration,
        context: CloudEventLoggingSettings.LoggingContext
    ) = Unit

    fun onResponse(
        eventId: AssistantEventLogEntry.EventId,
        payload: String,
        eventType: String,
        httpErrorCode: Int,
        errorMessage: String?,
        correlationId: CorrelationId?,
        cloudDeviceSerialNumber: String,
        context: CloudEventLoggingSettings.LoggingContext?
    ) = Unit

    /**
     * Every argument except duration and eventId may be null, so implementations must check the
     * result, start time, chip type and context before use.
     */
    fun onTunnelCheck(
        configuration: DeviceConfiguration?,
        mpTunnelCheckResult: MpTunnelCheckResult?,
        startTime: Date?,
        duration: Long,
        eventId: AssistantEventLogEntry.EventId,
        nfcChipType: NfcChipType?,
        context: CloudEventLoggingSettings.LoggingContext?
    ) = Unit

    fun onFinished(
        success: Boolean,
        configuration: DeviceConfiguration,
        context: CloudEventLoggingSettings.LoggingContext
    ) = Unit

    fun onConfigured(
        configuration: DeviceConfiguration,
        context: CloudEventLoggingSettings.LoggingContext
    ) = Unit

    fun onFailure(
        eventId: AssistantEventLogEntry.EventId,
        payload: String,
        eventType: String,
        httpErrorCode: Int,
        errorMessage: String?,
        configuration: DeviceConfiguration,
        context: CloudEventLoggingSettings.LoggingContext?
    ) = Unit

    fun onSetup(
        configuration: DeviceConfiguration,
        context: CloudEventLoggingSettings.LoggingContext
    ) = Unit

    /**
     * Takes onTunnelCheck's parameters plus a nullable exception, so a call may carry neither an
     * exception nor a tunnel result.
     */
    fun onException(
        configuration: DeviceConfiguration?,
        exception: Exception?,
        mpTunnelCheckResult: MpTunnelCheckResult?,
        startTime: Date?,
        duration: Long,
        eventId: AssistantEventLogEntry.EventId,
        nfcChipType: NfcChipType?,
        context: CloudEventLoggingSettings.LoggingContext?
    ) = Unit

    companion object {

        @JvmField
        val noOp: AssistantEventLogEventHandler = object : AssistantEventLogEventHandler {}
    }
}
