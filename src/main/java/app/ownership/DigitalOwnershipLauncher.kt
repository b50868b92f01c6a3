/*
 * Builds an explicit intent for the ownership workflow activity, carrying the device configuration
 * under the "deviceConfiguration" extra, and starts it from a calling activity.
 */
package app.ownership

import android.app.Activity
import android.content.Context
import android.content.Intent
import ch.evvarix.nfcapp.ui.activities.cloud.ownership.DigitalOwnershipWorkflowActivity
import configuration.DeviceConfiguration2 as DeviceConfiguration

fun createIntent(context: Context, configuration: DeviceConfiguration): Intent {
    return Intent()
        .setClassName(context.applicationContext, DigitalOwnershipWorkflowActivity::class.java.name)
        .putExtra("deviceConfiguration", configuration.toIntentExtra())
}

fun startWorkflow(activity: Activity, configuration: DeviceConfiguration) {
    activity.startActivity(createIntent(activity, configuration))
}
