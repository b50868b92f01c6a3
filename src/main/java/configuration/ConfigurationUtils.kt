package configuration

import android.app.Activity
import android.content.Intent

/**
 * Helpers around the configuration screens.
 */
object ConfigurationUtils {
    /**
     * Shows the configuration again as it was before a canceled change: reopens the configuration
     * screen (ConfigurationActivity, which reads it from the "data" extra) on top of the task's
     * existing one.
     */
    @JvmStatic
    fun revert(activity: Activity, originalConfiguration: DeviceConfiguration2) {
        val intent = Intent()
            .setClassName(activity, "ch.evvarix.nfcapp.ui.activities.ConfigurationActivity")
            .putExtra("data", originalConfiguration.toBundle())
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        activity.startActivity(intent)
    }
}
