package report

import android.app.Activity
import android.content.Intent
import ch.evvarix.nfcapp.cloud.AppSupportedReportType
import configuration.DeviceConfiguration2 as DeviceConfiguration

/**
 * Opens the report screen, which loads the device's report of the given type and shows it.
 */
object ReportLauncher {
    private const val ACTIVITY = "ch.evvarix.nfcapp.ui.activities.reports.ShowReportsActivity"

    fun start(activity: Activity, configuration: DeviceConfiguration, reportType: AppSupportedReportType) {
        activity.startActivity(
            Intent()
                .setClassName(activity.applicationContext, ACTIVITY)
                .putExtra("deviceConfiguration", configuration.serialize())
                .putExtra("report_type", reportType.name)
        )
    }
}
