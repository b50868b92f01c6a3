package app.base

import app.controller.ShowReportsController
import app.device.config.CloudEventLoggingSettings
import app.ui.configuration.ConfigurationActivity2
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler
import ch.evvarix.nfcapp.cloud.CloudAvailability
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory
import ch.evvarix.nfcapp.ui.activities.ConfigurationState

/**
 * The report screen's controller without the loading itself: the cloud and network state its
 * states ask for, the messages they show, and the event log entry of a loaded report (under
 * [reportEventName], the [loggingContext] of the report requests).
 */
abstract class BaseReportController(
    open val activity: ConfigurationActivity2,
    private val networkStateListener: CloudAvailability,
    private val connectorFactory: CloudConnectorFactory,
) : ActivityDeviceController(activity, networkStateListener, connectorFactory), ShowReportsController {

    abstract val logEventHandler: AssistantEventLogEventHandler

    /** The name the report's events are logged under. */
    abstract val reportEventName: String

    /** The logging context of the report requests: the report's event name. */
    protected val loggingContext: CloudEventLoggingSettings.LoggingContext =
        object : CloudEventLoggingSettings.LoggingContext {
            override val value: String
                get() = reportEventName
        }

    /** Whether this controller handles [state] itself rather than the screen. */
    open fun handlesState(state: ConfigurationState): Boolean = false

    override val isCloudAvailable: Boolean
        get() = isCloudEnabled()

    override fun showLoading(visible: Boolean, message: Int) = setMessageViewVisible(visible, message)

    override fun showMessage(visible: Boolean) = setMessageViewVisible(visible, R.string.show_report_loading)

    override fun setMessage(visible: Boolean, message: Int?) = setMessageViewVisible(visible, message)

    override fun proceed() = activity.finishConfiguration()

    /** Logs the report as shown. */
    protected fun onLoadSuccess() {
        logEventHandler.onFinished(true, activity.deviceConfiguration, loggingContext)
    }
}
