package app.ui.configuration

import ch.evvarix.nfcapp.cloud.CloudException
import ch.evvarix.nfcapp.ui.activities.ActivityCapabilities

/**
 * The controller behind a workflow screen: what its [ScreenState]s and the activity ask of it.
 */
interface DeviceController {

    /** Called once the activity is created and injected. */
    fun initialize()

    /** Shows a state on the screen. */
    fun showState(state: ActivityCapabilities)

    fun disconnect()

    /** Stops a running device operation. */
    fun abort()

    /** Whether the device may be disconnected cleanly while [state] is shown. */
    fun canDisconnectIn(state: ActivityCapabilities?): Boolean

    fun onCloudError(e: CloudException)

    fun isCloudEnabled(): Boolean

    fun hasNetworkConnection(): Boolean

    fun isLoggedIn(): Boolean

    /** Whether the user's cloud profile (and so their roles) is loaded. */
    val isProfileLoaded: Boolean

    /** Opens the sign-in; [stateAfterLogin] follows a successful one. */
    fun requestLogin(stateAfterLogin: ScreenState<*>, subtitle: Int)

    /** Asks the user to authorize (sign in again); [stateAfterLogin] follows. */
    fun requestAuthorization(stateAfterLogin: ScreenState<*>, subtitle: Int)

    /** Shows or hides the screen's message, with the text [message] when given. */
    fun updateScreen(visible: Boolean, message: Int? = null)

    fun setEnabled(enabled: Boolean)

    fun setBlocked(blocked: Boolean)

    fun setMessageViewVisible(visible: Boolean, message: Int? = null, messageHtml: String? = null, title: Boolean = true)

    fun setErrorViewVisible(visible: Boolean, text: Int? = null)

    /** Shows or hides an error message, with the text [message] when given. */
    fun showError(visible: Boolean, message: Int? = null)

    fun setProgressVisible(visible: Boolean)

    /** Sets up the next scan, taking at most [timeoutSeconds]. */
    fun configureScan(timeoutSeconds: Int)

    /** Stops what the workflow runs (requests, scans) before the screen moves on. */
    fun stopWorkflow() {}
}
