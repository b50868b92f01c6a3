/*
 * Lets the cloud workflow screens act as a DeviceController by passing each call on to the host
 * ConfigurationActivity2, the CloudAvailability network state or the CloudConnectorFactory. The
 * lifecycle, enabling, progress and scan hooks do nothing at this level. Loading messages, errors
 * and screen updates all go through setMessageViewVisible, which shows or hides the host's overlay
 * message. Login and authorization requests store the state to return to on the host, then start
 * CloudLoginActivity.
 */
package app.base

import android.content.Intent
import app.ui.configuration.ConfigurationActivity2
import app.ui.configuration.DeviceController
import app.ui.configuration.ScreenState
import ch.evvarix.nfcapp.cloud.CloudAvailability
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory
import ch.evvarix.nfcapp.cloud.CloudException
import ch.evvarix.nfcapp.ui.activities.ActivityCapabilities
import ch.evvarix.nfcapp.ui.activities.cloud.CloudLoginActivity
import ch.ergon.android.util.Logger2

/**
 * What the cloud workflow controllers (reports, MID, ownership, cloud reset) share: the screen
 * ([host]) they show their states on, the network state and the signed-in cloud user.
 */
abstract class ActivityDeviceController(
    private val host: ConfigurationActivity2,
    private val networkState: CloudAvailability,
    private val connectorFactory: CloudConnectorFactory,
) : DeviceController {

    /**
     * Initialize, disconnect and abort have no work to do here.
     */
    override fun initialize() {}

    override fun showState(state: ActivityCapabilities) = host.showState(state)

    override fun disconnect() {}

    override fun abort() {}

    /**
     * Always true, so this controller never holds back a disconnect.
     */
    override fun canDisconnectIn(state: ActivityCapabilities?): Boolean = true

    override fun onCloudError(e: CloudException) {
        log.error(e, "Cloud request failed")
    }

    override fun isCloudEnabled(): Boolean = host.preferences.isCloudLoginEnabled()

    override fun hasNetworkConnection(): Boolean = networkState.isAvailable()

    /**
     * Gives the same answer as hasNetworkConnection, under the name ShowReportsController
     * declares.
     */
    fun isNetworkAvailable(): Boolean = hasNetworkConnection()

    /** Whether the app is signed in to the cloud. */
    fun isCloudConnected(): Boolean = connectorFactory.isLoggedIn

    override fun isLoggedIn(): Boolean = connectorFactory.isLoggedIn

    /**
     * Counts as loaded once the factory returns a current user; this is checked apart from the
     * isLoggedIn flag.
     */
    override val isProfileLoaded: Boolean
        get() = connectorFactory.currentUser() != null

    /**
     * The state to return to is set on the host before CloudLoginActivity starts. The subtitle
     * argument is not used here.
     */
    override fun requestLogin(stateAfterLogin: ScreenState<*>, subtitle: Int) {
        host.stateAfterLogin = stateAfterLogin
        host.activityResultLauncher.launch(Intent(host, CloudLoginActivity::class.java))
    }

    /**
     * Authorization is handled as a plain login.
     */
    override fun requestAuthorization(stateAfterLogin: ScreenState<*>, subtitle: Int) = requestLogin(stateAfterLogin, subtitle)

    override fun updateScreen(visible: Boolean, message: Int?) = setMessageViewVisible(visible, message)

    override fun setEnabled(enabled: Boolean) {}

    override fun setBlocked(blocked: Boolean) {}

    /**
     * messageHtml takes priority over the message resource. If visible is false or there is no
     * text, the overlay is hidden, so setMessageViewVisible(true, null) hides it.
     */
    override fun setMessageViewVisible(visible: Boolean, message: Int?, messageHtml: String?, title: Boolean) {
        val text = messageHtml ?: message?.let { host.getString(it) }
        if (visible && text != null) host.showOverlayMessage(text) else host.hideOverlayMessage()
    }

    override fun setErrorViewVisible(visible: Boolean, text: Int?) = setMessageViewVisible(visible, text)

    override fun showError(visible: Boolean, message: Int?) = setMessageViewVisible(visible, message)

    override fun setProgressVisible(visible: Boolean) {}

    override fun configureScan(timeoutSeconds: Int) {}

    /**
     * One log tag, shared by every instance.
     */
    private companion object {
        val log = Logger2.LogTag(ActivityDeviceController::class.java)
    }
}
