/*
 * Opens the report activity for a result and passes it the device configuration as a parcelable
 * extra under the key "deviceConfiguration".
 */
package app.zalvenix

import android.app.Activity
import android.content.Context
import android.content.Intent
import configuration.DeviceConfiguration2 as DeviceConfiguration
import ch.evvarix.nfcapp.ui.activities.mid.report.ZalveNixActivity

object ZalveNixLauncher {

    private const val REQUEST_CODE_VIEW_MID_REPORT = 12

    @JvmStatic
    fun startZalveNix(activity: Activity, originalConfiguration: DeviceConfiguration) {
        // Closes any report screen this activity opened earlier with the same request code before
        // it opens the new one.
        activity.finishActivity(REQUEST_CODE_VIEW_MID_REPORT)
        activity.startActivityForResult(
            createIntent(
                activity,
                originalConfiguration
            ), REQUEST_CODE_VIEW_MID_REPORT
        )
    }

    @JvmStatic
    fun createIntent(
        context: Context,
        config: DeviceConfiguration
    ): Intent {
        // The target class is set by name on the application context, which makes the intent
        // explicit.
        return Intent()
            .setClassName(context.applicationContext, ZalveNixActivity::class.java.name)
            .putExtra("deviceConfiguration", config.toParcelable())
    }

}
