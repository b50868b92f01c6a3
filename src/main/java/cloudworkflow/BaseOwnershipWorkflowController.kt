package cloudworkflow

import app.base.ActivityDeviceController
import app.device.config.CloudEventLoggingSettings
import app.ui.configuration.ConfigurationActivity2
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler
import ch.evvarix.nfcapp.application.ApplicationPreferences
import ch.evvarix.nfcapp.cloud.CloudAvailability
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory
import ch.evvarix.nfcapp.ui.activities.ActivityCapabilities

/**
 * What the cloud workflows on a device's ownership share: their cloud calls ([cloudService]), the
 * app's settings and the logging context of their requests (named [eventLogName]).
 */
abstract class BaseOwnershipWorkflowController(
    open val activity: ConfigurationActivity2,
    networkStateListener: CloudAvailability,
    private val connectorFactory: CloudConnectorFactory,
) : ActivityDeviceController(activity, networkStateListener, connectorFactory) {

    private val ownershipCloudService = OwnershipCloudService(connectorFactory)

    abstract val eventLogHandler: AssistantEventLogEventHandler

    abstract val eventLogName: String

    /** Whether the workflow is over once [state] is reached. */
    abstract fun isTerminalState(state: ActivityCapabilities): Boolean

    protected fun cloudService(): OwnershipCloudService = ownershipCloudService

    val preferences: ApplicationPreferences
        get() = activity.preferences

    protected fun settingsContext(): CloudEventLoggingSettings.LoggingContext =
        CloudEventLoggingSettings.SimpleContext(eventLogName)
}
