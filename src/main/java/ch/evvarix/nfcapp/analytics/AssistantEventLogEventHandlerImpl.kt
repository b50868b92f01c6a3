package ch.evvarix.nfcapp.analytics

import android.content.Context
import android.os.Build
import app.device.config.CloudEventLoggingSettings
import base.Crypto
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory
import configuration.DeviceConfiguration2 as DeviceConfiguration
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

    private fun publish(builder: AssistantEventLogEntry.Builder) = publisher.publish(builder.build())

    override fun onError(e: Throwable) =
        publish(entry(AssistantEventLogEntry.EventId.RUNTIME_ERROR).withThrowable(e))

    override fun onEventError(eventId: AssistantEventLogEntry.EventId, e: Throwable) =
        publish(entry(eventId).withSuccess(false).withThrowable(e))

    override fun onHighScore(nickname: String, highScore: Int) =
        publish(entry(AssistantEventLogEntry.EventId.EASTER_EGG_HIGH_SCORE).withScoreNickName(nickname).withScoreValue(highScore))

    override fun onResult(
        eventId: AssistantEventLogEntry.EventId,
        success: Boolean,
        configuration: DeviceConfiguration,
        context: CloudEventLoggingSettings.LoggingContext
    ) = publish(entry(eventId).withSuccess(success).withContext(context.value))
}
