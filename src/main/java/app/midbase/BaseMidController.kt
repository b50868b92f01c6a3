package app.midbase

import app.base.ActivityDeviceController
import app.device.config.CloudEventLoggingSettings
import app.mid.BaseMidActivity
import app.mid.MidModel
import app.mid.MidRoleResult
import app.mid.ZalveNixHost
import app.ui.configuration.ScreenState
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory
import ch.evvarix.nfcapp.cloud.NetworkStateListener
import ch.evvarix.nfcapp.cloud.RequestExecutor
import ch.evvarix.nfcapp.cloud.impl.CloudUser
import ch.evvarix.nfcapp.model.ui.Screen
import ch.evvarix.nfcapp.model.ui.Section
import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.evvarix.nfcapp.ui.activities.ConfigurationState
import com.squareup.otto.Bus
import javascript.JavaScriptUserMetadata

/**
 * What the MID screens' controllers share: the screen's [MidModel], the role check of the signed-in
 * user, the user a report is made for ([username], taken when first asked for) and the logging
 * context of their cloud requests ([loggingContext], named [flowName]).
 */
abstract class BaseMidController(
    private val flowName: String,
    open val activity: BaseMidActivity,
    private val networkStateListener: NetworkStateListener,
    private val connectorFactory: CloudConnectorFactory,
    protected val cloudRequestExecutor: RequestExecutor,
    protected val bus: Bus,
    protected val javascriptUserMetadata: JavaScriptUserMetadata,
    protected val logEventHandler: AssistantEventLogEventHandler,
) : ActivityDeviceController(activity, networkStateListener, connectorFactory), ZalveNixHost {

    /** The screen the controller shows its profiles on. */
    abstract val view: BaseMidActivity

    override val midModel: MidModel
        get() = activity.midModel

    /** The logging context of the flow's cloud requests. */
    protected val loggingContext: CloudEventLoggingSettings.LoggingContext =
        CloudEventLoggingSettings.SimpleContext(flowName)

    /** The user signed in when the flow first needed one. */
    protected val username: CloudUser by lazy { connectorFactory.currentUser() ?: CloudUser() }

    /** The user signed in now. */
    protected val loginState: LoginState = LoginState()

    inner class LoginState {
        val username: CloudUser?
            get() = connectorFactory.currentUser()
    }

    val isConnected: Boolean
        get() = hasNetworkConnection()

    /**
     * Without a network the role can't be known. Otherwise the signed-in user may go on; the cloud
     * refuses a request the user has no role for.
     */
    override fun checkProfileRole(stateAfterSuccessfullyCheck: ScreenState<*>): MidRoleResult =
        if (!hasNetworkConnection()) MidRoleResult.UNKNOWN else MidRoleResult.YES

    override fun finishFlow() = stopWorkflow()

    /** Whether a report was begun (a template chosen) and not yet sent. */
    fun hasUnsavedReport(): Boolean = midModel.selectedTemplate != null

    /** Forgets the report begun, once it is sent. */
    protected fun resetRequest() = midModel.clearTemplate()

    open fun isErrorState(state: ConfigurationState): Boolean = false

    /** A profile of one screen showing [sections] of the device's parameters. */
    protected fun buildProfile(sections: List<Section>): UiProfile = activity.profileShowing(sections)
}

/** A profile of one screen showing [sections] of the device's parameters, with the strings and parameters of the screen's [MidModel]. */
fun BaseMidActivity.profileShowing(sections: List<Section>): UiProfile {
    val uiProfile = midModel.uiProfile
    val screen = Screen.Builder().setLayout(Screen.ScreenLayout.MAIN)
    sections.forEach { screen.addSection(it) }
    return UiProfile.Builder(deviceConfiguration.deviceProfile)
        .setStrings(uiProfile.strings)
        .addParameters(uiProfile.parameters)
        .addScreen(screen.build())
        .build()
}
