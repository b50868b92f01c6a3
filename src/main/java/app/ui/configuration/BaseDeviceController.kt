/*
 * Base for the workflow screen controllers. State display, dialog dismissal and warnings are
 * passed to a ConfigurationActivity2, and cloud and network questions go to the connector factory
 * and the availability listener. Sign-in stores the state to return to on the activity, then
 * launches CloudLoginActivity through the activity's result launcher. initialize, setEnabled,
 * setBlocked and configureScan do nothing here.
 */
package app.ui.configuration

import android.content.Intent
import ch.evvarix.nfcapp.cloud.CloudAvailability
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory
import ch.evvarix.nfcapp.cloud.CloudException
import ch.evvarix.nfcapp.model.ui.Screen
import ch.evvarix.nfcapp.model.ui.Section
import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.evvarix.nfcapp.ui.activities.ActivityCapabilities
import ch.evvarix.nfcapp.ui.activities.cloud.CloudLoginActivity
import ch.ergon.android.util.Logger2

/**
 * What the controllers of the workflow screens share: they show the states on their
 * [ConfigurationActivity2], ask the cloud connector and the network listener, and open the sign-in.
 */
abstract class BaseDeviceController(
    activity: ConfigurationActivity2,
    private val networkStateListener: CloudAvailability,
    private val cloudConnector: CloudConnectorFactory,
) : DeviceController {

    /**
     * Overridable; every forwarding call below reads this property, so an override decides which
     * activity those calls reach.
     */
    open val activity: ConfigurationActivity2 = activity

    /** A profile with [uiProfile]'s parameters and one configuration screen holding [sections]. */
    protected fun buildUiProfile(sections: List<Section>, uiProfile: UiProfile = activity.fullUiProfile): UiProfile =
        UiProfile.Builder(uiProfile.deviceProfile).apply {
            setStrings(uiProfile.strings)
            addParameters(uiProfile.parameters)
            uiProfile.releaseCodeModules.forEach { addReleaseCodeModule(it) }
            // The single screen uses the CONFIGURATION layout and keeps the sections in list
            // order. Strings, parameters and release-code modules come from uiProfile, which
            // defaults to the activity's full profile.
            addScreen(Screen.Builder().setLayout(Screen.ScreenLayout.CONFIGURATION).apply { sections.forEach { addSection(it) } }.build())
        }.build()

    override fun initialize() {}

    override fun showState(state: ActivityCapabilities) = activity.showState(state)

    override fun disconnect() = activity.dismissDialog()

    override fun abort() = activity.dismissDialog()

    /** Not while the device is being written. */
    override fun canDisconnectIn(state: ActivityCapabilities?): Boolean = state == null || !state.isBusy()

    /**
     * Only logs the error; the state on screen is left as it is.
     */
    override fun onCloudError(e: CloudException) {
        log.error("Cloud error", e)
    }

    override fun isCloudEnabled(): Boolean = cloudConnector.isEnabled()

    override fun hasNetworkConnection(): Boolean = networkStateListener.isAvailable()

    override fun isLoggedIn(): Boolean = cloudConnector.isLoggedIn(null)

    /**
     * Counts as loaded as soon as the connector reports a current user.
     */
    override val isProfileLoaded: Boolean
        get() = cloudConnector.currentUser() != null

    /** Opens the sign-in; a successful one shows [stateAfterLogin]. */
    override fun requestLogin(stateAfterLogin: ScreenState<*>, subtitle: Int) {
        // Stored before the launch, so the activity still holds the target state when the login
        // result comes back.
        activity.stateAfterLogin = stateAfterLogin
        activity.activityResultLauncher.launch(Intent(activity, CloudLoginActivity::class.java))
    }

    /**
     * Authorization goes through the same sign-in path.
     */
    override fun requestAuthorization(stateAfterLogin: ScreenState<*>, subtitle: Int) = requestLogin(stateAfterLogin, subtitle)

    override fun updateScreen(visible: Boolean, message: Int?) = setMessageViewVisible(visible, message)

    override fun setEnabled(enabled: Boolean) {}

    override fun setBlocked(blocked: Boolean) {}

    override fun setMessageViewVisible(visible: Boolean, message: Int?, messageHtml: String?, title: Boolean) {
        activity.uiHandler.setWarningViewVisible(visible, message)
    }

    override fun setErrorViewVisible(visible: Boolean, text: Int?) = setMessageViewVisible(visible, text)

    /**
     * The chain is showError, then setErrorViewVisible, then setMessageViewVisible, so an error
     * appears in the activity's warning view with the same message id.
     */
    override fun showError(visible: Boolean, message: Int?) = setErrorViewVisible(visible, message)

    override fun setProgressVisible(visible: Boolean) {
        // Only hiding has an effect: it dismisses the activity's dialog. A call with true does
        // nothing here.
        if (!visible) activity.dismissDialog()
    }

    override fun configureScan(timeoutSeconds: Int) {}

    companion object {
        /**
         * One tag for the class; it is used by onCloudError.
         */
        private val log = Logger2.LogTag(BaseDeviceController::class.java)
    }
}
