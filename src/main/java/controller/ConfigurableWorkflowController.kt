package controller

import app.device.session.CyclicConfigUpdater
import app.ui.configuration.BaseDeviceController
import ch.evvarix.nfcapp.cloud.CloudAvailability
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory
import ch.evvarix.nfcapp.profile.DevicePropertyFilter
import ch.evvarix.nfcapp.ui.activities.configurableworkflow.ConfigurableWorkflowActivity
import configuration.DeviceConfiguration2
import workflow.WorkflowStep

/**
 * Runs a configurable workflow's steps in order: a configuration step shows its sections until the
 * user continues, a write step writes the values changed so far to the device. After the last step
 * the workflow ends and hands the configuration back.
 */
class ConfigurableWorkflowController(
    override val activity: ConfigurableWorkflowActivity,
    networkStateListener: CloudAvailability,
    cloudConnector: CloudConnectorFactory,
    private val cyclicConfigurationUpdater: CyclicConfigUpdater,
) : BaseDeviceController(activity, networkStateListener, cloudConnector) {

    fun showStep(step: WorkflowStep) {
        activity.setUiProfile(buildUiProfile(step.configuration.sections))
    }

    /** The user continues from [step]. */
    fun select(step: WorkflowStep) = proceed(step)

    fun write(step: WorkflowStep) {
        val configuration = activity.editedConfiguration
        cyclicConfigurationUpdater.writeConfigurationAsync(
            configuration,
            DevicePropertyFilter.Factory.getDirtyPropertyFilter(configuration),
            object : CyclicConfigUpdater.CommandCallback {
                override fun onSuccess(updateConfiguration: DeviceConfiguration2) {
                    activity.showIdleMessage()
                    activity.applyDeviceConfiguration(updateConfiguration)
                    proceed(step)
                }

                override fun onFailure(e: Exception) = activity.handleError(e)
            },
        )
    }

    private fun proceed(step: WorkflowStep) {
        val next = step.next
        if (next != null) activity.changeState(next) else activity.finishConfiguration()
    }
}
