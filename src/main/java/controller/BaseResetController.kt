package controller

import app.config.ConfigResetMode
import app.config.DeviceConfigController
import app.device.config.CloudEventLoggingSettings
import app.ui.configuration.BaseDeviceController
import app.ui.configuration.ConfigurationActivity2
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler
import ch.evvarix.nfcapp.cloud.CloudAvailability
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory
import ch.evvarix.nfcapp.ui.activities.ActivityCapabilities

/**
 * The part of a reset or restart controller that doesn't depend on the mode: it answers the
 * [DeviceConfigController] questions of the screen's states through the members a subclass gives
 * ([getAction], [startReset], [setRebootWarningVisible], [setRebootProgressVisible], ...).
 */
abstract class BaseResetController(
    activity: ConfigurationActivity2,
    networkStateListener: CloudAvailability,
    cloudConnector: CloudConnectorFactory,
) : BaseDeviceController(activity, networkStateListener, cloudConnector), DeviceConfigController {

    private var hasRelevantUnwrittenChanges = false

    abstract fun isRestarting(state: ActivityCapabilities): Boolean

    abstract fun getAction(): ConfigResetMode

    abstract fun getEventLogHandler(): AssistantEventLogEventHandler

    abstract fun isWriteEnabled(): Boolean

    abstract fun setWriteEnabled(writeEnabled: Boolean)

    abstract fun setRebootWarningVisible(visible: Boolean)

    abstract fun setRebootProgressVisible(visible: Boolean)

    /** The action's name as the event log names it. */
    abstract fun getActionName(): String

    /** Writes the reset or restart value to the device. */
    abstract fun startReset()

    /** The context the device write is logged under: the action's name. */
    fun getEventLogContext(): CloudEventLoggingSettings.LoggingContext =
        CloudEventLoggingSettings.SimpleContext(getActionName())

    override val isPowered: Boolean
        get() = activity.deviceConfiguration.isPowered

    override val resetMode: ConfigResetMode
        get() = getAction()

    override fun hasDataToLose(): Boolean = hasRelevantUnwrittenChanges

    override fun isDataLossPossible(): Boolean = hasDataToLose()

    override fun setHasRelevantUnwrittenChanges(hasChanges: Boolean) {
        hasRelevantUnwrittenChanges = hasChanges
    }

    /** The screen has no cancel button of its own: Back leaves it (see the activity). */
    override fun setCancelEnabled(enabled: Boolean) {}

    override fun setRestartWarningVisible(visible: Boolean) = setRebootWarningVisible(visible)

    override fun setRestartInProgress(inProgress: Boolean) = setRebootProgressVisible(inProgress)

    /** Writing is allowed from here on; the progress state shows while it runs. */
    override fun setWriteProgress(durationSeconds: Int) = setWriteEnabled(true)

    override fun startWriting() {
        if (isWriteEnabled()) {
            setWriteEnabled(false)
            startReset()
        }
    }

    /** Not while the device is being written, nor while it restarts. */
    override fun canDisconnectIn(state: ActivityCapabilities?): Boolean =
        super.canDisconnectIn(state) && (state == null || !isRestarting(state))
}
