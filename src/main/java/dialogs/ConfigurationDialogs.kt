package dialogs

import android.app.Activity
import android.content.Intent
import app.config.ConfigResetMode
import ch.evvarix.nfcapp.profile.DeviceProperty
import configuration.DeviceConfiguration2 as DeviceConfiguration

/**
 * Starts the screen that resets the device's configuration or restarts the device.
 */
object ConfigurationDialogs {
    private const val ACTIVITY = "ch.evvarix.nfcapp.ui.activities.resetandrestart.ResetAndRestartActivity"

    fun reset(activity: Activity, configuration: DeviceConfiguration) {
        activity.startActivity(intent(activity, configuration, ConfigResetMode.RESET))
    }

    /** @param unwrittenChanges the edited properties not yet written; a restart would lose them */
    fun restart(activity: Activity, configuration: DeviceConfiguration, unwrittenChanges: Set<DeviceProperty>) {
        activity.startActivity(
            intent(activity, configuration, ConfigResetMode.RESTART)
                .putExtra("hasRelevantUnwrittenChanges", unwrittenChanges.isNotEmpty())
        )
    }

    private fun intent(activity: Activity, configuration: DeviceConfiguration, mode: ConfigResetMode) =
        Intent()
            .setClassName(activity.applicationContext, ACTIVITY)
            .putExtra("deviceConfiguration", configuration.serialize())
            .putExtra("restartAndResetAction", mode.name)
}
