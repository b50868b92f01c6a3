/*
 * Starts the reset activity by its class name and passes the device configuration in serialized
 * form as an intent extra.
 */
package reset

import android.app.Activity
import android.content.Intent
import configuration.DeviceConfiguration2 as DeviceConfiguration

/**
 * Opens the screen that resets the device's data in the cloud.
 */
object ResetLauncher {
    /**
     * setClassName with a Context resolves this name inside the application's own package.
     */
    private const val ACTIVITY = "ch.evvarix.nfcapp.ui.activities.cloud.devicereset.CloudDeviceResetActivity"

    fun start(activity: Activity, configuration: DeviceConfiguration) {
        activity.startActivity(
            Intent()
                .setClassName(activity.applicationContext, ACTIVITY)
                .putExtra("deviceConfiguration", configuration.serialize())
        )
    }
}
