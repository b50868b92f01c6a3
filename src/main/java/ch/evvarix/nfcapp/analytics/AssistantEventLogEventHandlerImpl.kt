/*
 * Turns each callback of the assistant's event log into one entry and hands it to the analytics
 * publisher. A shared builder step fills in the event id, the current time, the app version, the
 * phone's maker, model and OS levels, and the sign-in state. A second step adds the serial number
 * and correlation id from a device configuration, when one is given. Each callback then adds its
 * own outcome, HTTP status, error or timing and publishes the entry at once.
 */
package ch.evvarix.nfcapp.analytics

import android.content.Context
import android.os.Build
import app.device.config.CloudEventLoggingSettings
import base.Crypto
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory
import configuration.DeviceConfiguration2 as DeviceConfiguration
import correlation.CorrelationId
import nfc.MpTunnelCheckResult
import nfc.NfcChipType
import java.util.Date

/**
 * Records events as event log entries (with the phone's and app's data) and publishes each one as
 * a cloud request.
 */
class AssistantEventLogEventHandlerImpl(
    private val publisher: AnalyticsPublisher,
    private val crypto: Crypto,
    private val context: Context,
    private val cloudConnectorFactory: CloudConnectorFactory,
) : AssistantEventLogEventHandler {

    /**
     * Runs for every event, so the app version is read from the package manager anew each time.
     * The sign-in flag is the factory's state at that moment.
     */
    private fun entry(eventId: AssistantEventLogEntry.EventId): AssistantEventLogEntry.Builder =
        AssistantEventLogEntry.Builder()
            .withEventId(eventId)
            .withEventTimestamp(Date())
            .withAppVersion(context.packageManager.getPackageInfo(context.packageName, 0).versionName)
            .withManufacturer(Build.MANUFACTURER)
            .withBrand(Build.BRAND)
            .withModel(Build.MODEL)
            .withDevice(Build.DEVICE)
            .withOsVersion(Build.VERSION.RELEASE)
            .withSdkVersion(Build.VERSION.SDK_INT.toString())
            .withUserLoggedIn(cloudConnectorFactory.isLoggedIn)

    /** The device's serial number and the correlation id of its session, where there is a device. */
    private fun entry(eventId: AssistantEventLogEntry.EventId, configuration: DeviceConfiguration?): AssistantEventLogEntry.Builder =
        entry(eventId)
            .withSerialNumber(configuration?.serialNumber?.toString())
            .withCorrelationId(configuration?.correlationId?.value)

    /**
     * Builds and publishes in one step, so each callback's builder chain must be complete before
     * this call.
     */
    private fun publish(builder: AssistantEventLogEntry.Builder) = publisher.publish(builder.build())

    /**
     * Runtime errors carry no success flag, unlike onEventError, which marks its event as failed.
     */
    override fun onError(e: Throwable) =
        publish(entry(AssistantEventLogEntry.EventId.RUNTIME_ERROR).withThrowable(e))

    override fun onEventError(eventId: AssistantEventLogEntry.EventId, e: Throwable) =
        publish(entry(eventId).withSuccess(false).withThrowable(e))

    override fun onHighScore(nickname: String, highScore: Int) =
        publish(entry(AssistantEventLogEntry.EventId.EASTER_EGG_HIGH_SCORE).withScoreNickName(nickname).withScoreValue(highScore))

    /**
     * The configuration is required here, and its serial number and correlation id go into the
     * entry through the second entry step. The logging context's value is recorded as the context.
     */
    override fun onResult(
        eventId: AssistantEventLogEntry.EventId,
        success: Boolean,
        configuration: DeviceConfiguration,
        context: CloudEventLoggingSettings.LoggingContext
    ) = publish(entry(eventId, configuration).withSuccess(success).withContext(context.value))

    /**
     * startTime is passed after entry() has already set the current time, so the builder receives
     * the start of the event as a second timestamp.
     */
    override fun onStart(configuration: DeviceConfiguration?, startTime: Date, eventId: AssistantEventLogEntry.EventId) =
        publish(entry(eventId, configuration).withEventTimestamp(startTime))

    /**
     * No device configuration is at hand, so the serial number and correlation id come from the
     * parameters. The status code is recorded as the HTTP status, and a null context gives a null
     * context value.
     */
    override fun onRequestDeleted(
        payload: String,
        eventType: String,
        requestState: String,
        httpErrorCode: Int,
        errorMessage: String?,
        correlationId: CorrelationId?,
        cloudDeviceSerialNumber: String,
        context: CloudEventLoggingSettings.LoggingContext?
    ) = publish(entry(AssistantEventLogEntry.EventId.CLOUD_REQUEST_DELETED).withHttpStatus(httpErrorCode)
        .withCorrelationId(correlationId?.value).withSerialNumber(cloudDeviceSerialNumber).withContext(context?.value))

    /**
     * Recorded as a success. The logging context may be null and is then passed on as null.
     */
    override fun onEvent(
        eventId: AssistantEventLogEntry.EventId,
        payload: String,
        eventType: String,
        configuration: DeviceConfiguration,
        context: CloudEventLoggingSettings.LoggingContext?
    ) = publish(entry(eventId, configuration).withSuccess(true).withContext(context?.value))

    /**
     * Like onRequestDeleted, it takes the serial number and correlation id from the parameters. It
     * sets no success flag, so only the HTTP status records the result.
     */
    override fun onResponse(
        eventId: AssistantEventLogEntry.EventId,
        payload: String,
        eventType: String,
        httpErrorCode: Int,
        errorMessage: String?,
        correlationId: CorrelationId?,
        cloudDeviceSerialNumber: String,
        context: CloudEventLoggingSettings.LoggingContext?
    ) = publish(entry(eventId).withHttpStatus(httpErrorCode).withCorrelationId(correlationId?.value)
        .withSerialNumber(cloudDeviceSerialNumber).withContext(context?.value))

    /**
     * Combines the device details from the configuration with a failure flag and the HTTP status
     * code.
     */
    override fun onFailure(
        eventId: AssistantEventLogEntry.EventId,
        payload: String,
        eventType: String,
        httpErrorCode: Int,
        errorMessage: String?,
        configuration: DeviceConfiguration,
        context: CloudEventLoggingSettings.LoggingContext?
    ) = publish(entry(eventId, configuration).withSuccess(false).withHttpStatus(httpErrorCode).withContext(context?.value))

    /**
     * The fullest entry: a failure flag, the exception (which may be null), the tunnel state of
     * the check result, the duration and the NFC chip type. A null check result gives a null
     * tunnel state, and a null configuration leaves serial number and correlation id null.
     */
    override fun onException(
        configuration: DeviceConfiguration?,
        exception: Exception?,
        mpTunnelCheckResult: MpTunnelCheckResult?,
        startTime: Date?,
        duration: Long,
        eventId: AssistantEventLogEntry.EventId,
        nfcChipType: NfcChipType?,
        context: CloudEventLoggingSettings.LoggingContext?
    ) = publish(entry(eventId, configuration).withSuccess(false).withThrowable(exception)
        .withTunnelState(mpTunnelCheckResult?.tunnelState).withEventDuration(duration).withNfcType(nfcChipType)
        .withContext(context?.value))
}
