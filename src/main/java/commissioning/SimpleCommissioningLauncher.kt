/*
 * Opens SimpleCommissioningActivity for a device configuration. createIntent targets the activity
 * by class name within the application context and puts the serialized configuration in the
 * "deviceConfiguration" extra. start launches that intent from the given activity.
 */
package commissioning

import android.app.Activity
import android.content.Context
import android.content.Intent
import ch.evvarix.nfcapp.ui.activities.simplecommissioning.SimpleCommissioningActivity
import configuration.DeviceConfiguration2 as DeviceConfiguration

object SimpleCommissioningLauncher {
fun start(activity: Activity, deviceConfiguration: DeviceConfiguration) {
    activity.startActivity(createIntent(activity, deviceConfiguration))
}

fun createIntent(context: Context, deviceConfiguration: DeviceConfiguration): Intent {
    return Intent()
        .setClassName(context.applicationContext, SimpleCommissioningActivity::class.java.name)
        .putExtra("deviceConfiguration", deviceConfiguration.serialize())
}
}
