/*
 * Opens the DalroDor commissioning activity by its class name and hands it the serialized device
 * configuration as an extra.
 */
package app.dalrodor.commissioning

import android.app.Activity
import android.content.Intent
import configuration.DeviceConfiguration2 as DeviceConfiguration

/**
 * Starts the DalroDor commissioning wizard for a device read before.
 */
object DalroDorLauncher {
    /**
     * The activity is named by a string, so its class is looked up only when the intent starts.
     */
    private const val ACTIVITY = "ch.evvarix.nfcapp.ui.activities.prjrqrcommissioning.DalroDorCommissioningActivity"

    fun start(activity: Activity, configuration: DeviceConfiguration) {
        activity.startActivity(
            Intent()
                .setClassName(activity.applicationContext, ACTIVITY)
                .putExtra("deviceConfiguration", configuration.serialize())
        )
    }
}
