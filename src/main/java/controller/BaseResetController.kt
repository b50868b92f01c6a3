package controller

import android.content.Intent
import app.config.ConfigResetMode
import app.config.DeviceConfigController
import app.device.config.CloudEventLoggingSettings
import app.ui.configuration.ConfigurationActivity2
import app.ui.configuration.ScreenState
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler
import ch.evvarix.nfcapp.cloud.CloudAvailability
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory
import ch.evvarix.nfcapp.cloud.CloudException
import ch.evvarix.nfcapp.ui.activities.ActivityCapabilities
import ch.evvarix.nfcapp.ui.activities.cloud.CloudLoginActivity
import ch.ergon.android.util.Logger2

/**
 * The part of a reset or restart controller that doesn't depend on the mode: it answers the
 * [DeviceConfigController] questions of the screen's states through the members a subclass gives
 * ([getAction], [startReset], [setRebootWarningVisible], [setRebootProgressVisible], ...).
 */
abstract class BaseResetController(
    activity: ConfigurationActivity2,
    private val networkStateListener: CloudAvailability,
    private val cloudConnector: CloudConnectorFactory,
) : DeviceConfigController {

    open val activity: ConfigurationActivity2 = activity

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

    override fun initialize() {}

    override fun showState(state: ActivityCapabilities) = activity.showState(state)

    override fun disconnect() = activity.dismissDialog()

    override fun abort() = activity.dismissDialog()

    /** Not while the device is being written, nor while it restarts. */
    override fun canDisconnectIn(state: ActivityCapabilities?): Boolean =
        state == null || !(state.isBusy() || isRestarting(state))

    override fun onCloudError(e: CloudException) {
        log.error("Cloud error during %s", e, getActionName())
    }

    override fun isCloudEnabled(): Boolean = cloudConnector.isEnabled()

    override fun hasNetworkConnection(): Boolean = networkStateListener.isAvailable()

    override fun isLoggedIn(): Boolean = cloudConnector.isLoggedIn(null)

    override val isProfileLoaded: Boolean
        get() = cloudConnector.currentUser() != null

    /** Opens the sign-in; a successful one shows [stateAfterLogin]. */
    override fun requestLogin(stateAfterLogin: ScreenState<*>, subtitle: Int) {
        activity.stateAfterLogin = stateAfterLogin
        activity.activityResultLauncher.launch(Intent(activity, CloudLoginActivity::class.java))
    }

    override fun requestAuthorization(stateAfterLogin: ScreenState<*>, subtitle: Int) = requestLogin(stateAfterLogin, subtitle)

    override fun updateScreen(visible: Boolean, message: Int?) = setMessageViewVisible(visible, message)

    override fun setEnabled(enabled: Boolean) {}

    override fun setBlocked(blocked: Boolean) {}

    override fun setMessageViewVisible(visible: Boolean, message: Int?, messageHtml: String?, title: Boolean) {
        activity.uiHandler.setWarningViewVisible(visible, message)
    }

    override fun setErrorViewVisible(visible: Boolean, text: Int?) = setMessageViewVisible(visible, text)

    override fun showError(visible: Boolean, message: Int?) = setErrorViewVisible(visible, message)

    override fun setProgressVisible(visible: Boolean) {
        if (!visible) activity.dismissDialog()
    }

    override fun configureScan(timeoutSeconds: Int) {}

    companion object {
        private val log = Logger2.LogTag(BaseResetController::class.java)
    }
}
