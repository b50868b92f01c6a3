/*
 * Opens ConfigurationActivity for a device configuration, passing it as a bundle under the "data"
 * extra and setting the "configurableOption" flag to true.
 */
package ch.evvarix.nfcapp.ui.activities

import android.app.Activity
import android.content.Intent
import configuration.DeviceConfiguration2 as DeviceConfiguration

fun startConfigurationActivity(activity: Activity, configuration: DeviceConfiguration) {
    val intent = Intent(activity, ConfigurationActivity::class.java)
    val updatedInitialConfigurationBundle = configuration.toBundle()
    intent.putExtra("data", updatedInitialConfigurationBundle)
    intent.putExtra("configurableOption", true)
    activity.startActivity(intent)
}
