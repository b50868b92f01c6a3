/*
 * Turns each call that control.CommissioningController makes into one abstract hook of the
 * concrete presenter, so a subclass only fills in those hooks and the typed activity,
 * configuration, event handler and analytics name. Nothing is stored here: currentConfiguration
 * and the logging context are read from the subclass's values on every access, so a new
 * analyticsName or configuration shows up at once. The one call with logic of its own is
 * showResult.
 */
package presenter

import app.device.config.CloudEventLoggingSettings
import app.ui.configuration.BaseDeviceController
import app.ui.configuration.ConfigurationActivity2
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler
import ch.evvarix.nfcapp.cloud.CloudAvailability
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory
import ch.evvarix.nfcapp.model.ui.CommissioningWorkflowStep
import ch.evvarix.nfcapp.model.ui.DalroDorApplicationSelectionConfiguration
import ch.evvarix.nfcapp.model.ui.DalroDorCommissioningConfiguration
import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.evvarix.nfcapp.ui.activities.ActivityCapabilities
import configuration.DeviceConfiguration2

/**
 * The part of a commissioning presenter its states ([app.dalrodor.commissioning.CommissioningController])
 * ask for, handed on to the steps a presenter gives: it selects the application, shows a step's
 * settings, writes them and reads the next device.
 */
abstract class CommissioningPresenterBase<A : ConfigurationActivity2>(
    activity: A,
    networkStateListener: CloudAvailability,
    cloudConnector: CloudConnectorFactory,
) : BaseDeviceController(activity, networkStateListener, cloudConnector), control.CommissioningController {

    /**
     * Supplied by the subclass as the concrete screen type; showProgress reads its state handler,
     * so it must be set before any progress is shown.
     */
    abstract override val activity: A

    abstract val logEventHandler: AssistantEventLogEventHandler

    abstract val commissioningConfiguration: DalroDorCommissioningConfiguration

    /** The workflow's name in the event log. */
    abstract val analyticsName: String

    abstract fun showEditedStep(
        step: CommissioningWorkflowStep,
        uiProfile: UiProfile,
        initialConfiguration: DeviceConfiguration2,
        editedConfiguration: DeviceConfiguration2,
    )

    abstract fun canSkipStep(state: ActivityCapabilities): Boolean

    abstract fun applyStepProperties(step: CommissioningWorkflowStep)

    abstract fun readStepConfiguration(step: CommissioningWorkflowStep)

    abstract fun enterStep(step: CommissioningWorkflowStep, resetConfiguration: Boolean)

    abstract fun onApplicationsLoaded(configurations: List<DalroDorApplicationSelectionConfiguration>)

    abstract fun onConfigurationChanged(step: CommissioningWorkflowStep, uiProfile: UiProfile, configuration: DeviceConfiguration2)

    /** The context the device reads and writes are logged under: the workflow's name. */
    val context: CloudEventLoggingSettings.LoggingContext
        get() = CloudEventLoggingSettings.SimpleContext(analyticsName)

    /**
     * Hands back the subclass's commissioningConfiguration on each read rather than a copy taken
     * at construction.
     */
    override val currentConfiguration: DalroDorCommissioningConfiguration
        get() = commissioningConfiguration

    /**
     * A state counts as finished exactly when the subclass lets it be skipped, so the two answers
     * can never differ.
     */
    override fun isFinished(state: ActivityCapabilities): Boolean = canSkipStep(state)

    /**
     * Loading is ignored on this path; a subclass that wants an indicator has to override this.
     */
    override fun setLoading(loading: Boolean) {}

    override fun showApplicationSelection(configurations: List<DalroDorApplicationSelectionConfiguration>) =
        onApplicationsLoaded(configurations)

    override fun showBasicConfiguration(step: CommissioningWorkflowStep, resetConfiguration: Boolean) =
        enterStep(step, resetConfiguration)

    override fun showAdvancedConfiguration(
        step: CommissioningWorkflowStep,
        uiProfile: UiProfile,
        initialConfiguration: DeviceConfiguration2,
        editedConfiguration: DeviceConfiguration2,
    ) = showEditedStep(step, uiProfile, initialConfiguration, editedConfiguration)

    /**
     * The icon is dropped, and the message goes on only when the view is visible and the id is not
     * zero: showResult(true, i, 0) and showResult(false, i, 5) both pass null, while
     * showResult(true, i, 5) passes 5.
     */
    override fun showResult(visible: Boolean, icon: Int, message: Int) =
        setMessageViewVisible(visible, message.takeIf { visible && it != 0 })

    /** Shows the running action's progress again. */
    override fun showProgress() = activity.showState(activity.stateHandler.state)

    override fun writeBasic(step: CommissioningWorkflowStep) = applyStepProperties(step)

    override fun writeAdvanced(step: CommissioningWorkflowStep, uiProfile: UiProfile, editedConfiguration: DeviceConfiguration2) =
        onConfigurationChanged(step, uiProfile, editedConfiguration)

    override fun readNewDevice(step: CommissioningWorkflowStep) = readStepConfiguration(step)
}
