package workflow

import android.app.Activity
import android.content.Intent
import configuration.DeviceConfiguration2 as DeviceConfiguration

/**
 * Starts one of the device profile's configurable workflows (e.g. the one that transfers the
 * device's ownership on the device itself) by its name.
 */
object DeviceOwnershipTransfer {
    private const val ACTIVITY = "ch.evvarix.nfcapp.ui.activities.configurableworkflow.ConfigurableWorkflowActivity"

    fun startWorkflow(activity: Activity, configuration: DeviceConfiguration, workflowName: String) {
        activity.startActivity(
            Intent()
                .setClassName(activity.applicationContext, ACTIVITY)
                .putExtra("deviceConfiguration", configuration.serialize())
                .putExtra("workflowName", workflowName)
        )
    }

    fun transfer(activity: Activity, configuration: DeviceConfiguration, workflowName: String) =
        startWorkflow(activity, configuration, workflowName)
}
