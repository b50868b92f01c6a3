package presenter

import app.base.ActivityDeviceController
import app.device.config.CloudEventLoggingSettings
import app.mid.BaseMidActivity
import app.mid.MidModel
import app.mid.MidRoleResult
import app.mid.ZalveNixHost
import app.midbase.profileShowing
import app.ui.configuration.ScreenState
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler
import ch.evvarix.nfcapp.cloud.CloudAvailability
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory
import ch.evvarix.nfcapp.cloud.CloudReportService
import ch.evvarix.nfcapp.model.ui.Section
import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.evvarix.nfcapp.ui.activities.ActivityCapabilities
import com.squareup.otto.Bus
import controller.MidStatus
import javascript.JavaScriptUserMetadata

/**
 * What the MID activation's presenter rests on: the screen's [MidModel] ([model]), the role check
 * of the signed-in user, the terms the user accepted, the MID state of the device and the logging
 * context of its device requests ([loggingContext], named [flowName]).
 */
abstract class BasePresenter(
    private val flowName: String,
    private val host: BaseMidActivity,
    networkStateListener: CloudAvailability,
    connectorFactory: CloudConnectorFactory,
    protected val cloudRequestExecutor: CloudReportService,
    protected val bus: Bus,
    protected val javascriptUserMetadata: JavaScriptUserMetadata,
    protected val logEventHandler: AssistantEventLogEventHandler,
) : ActivityDeviceController(host, networkStateListener, connectorFactory), ZalveNixHost {

    private var termsAccepted = false

    /** The screen the presenter shows its profiles on. */
    abstract fun getView(): BaseMidActivity

    abstract fun getActivity(): BaseMidActivity

    override val midModel: MidModel
        get() = host.midModel

    protected val model: MidModel
        get() = midModel

    /** The logging context of the flow's device requests. */
    protected val loggingContext: CloudEventLoggingSettings.LoggingContext =
        CloudEventLoggingSettings.SimpleContext(flowName)

    /** Whether the device is a MID device. */
    val state: MidStatus
        get() = MidStatus(midModel.midState)

    fun isTermsAccepted(): Boolean = termsAccepted

    fun setTermsAccepted(accepted: Boolean) {
        termsAccepted = accepted
    }

    /** Errors aren't states the flow may rest in. */
    open fun isValidState(state: ActivityCapabilities): Boolean = !state.isError()

    /**
     * Without a network the role can't be known. Otherwise the signed-in user may go on; the cloud
     * refuses a request the user has no role for.
     */
    override fun checkProfileRole(stateAfterSuccessfullyCheck: ScreenState<*>): MidRoleResult =
        if (!hasNetworkConnection()) MidRoleResult.UNKNOWN else MidRoleResult.YES

    override fun finishFlow() = stopWorkflow()

    /** A profile of one screen showing [sections] of the device's parameters. */
    protected fun createProfile(sections: List<Section>): UiProfile = host.profileShowing(sections)
}
