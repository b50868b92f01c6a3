/*
 * Decides whether a display-parameter edit may proceed, based on the MID reports listed for the
 * device's original configuration. isChangeAllowed loads that list from the report service,
 * requesting the MID_SENSOR type. When the change is refused, showConfigurationWarning launches
 * ZalveNix for the same original configuration.
 */
package ch.evvarix.nfcapp.ui.activities

import android.app.Activity
import ch.evvarix.nfcapp.cloud.AppSupportedReportType
import ch.evvarix.nfcapp.cloud.ReportHandlerResult
import ch.evvarix.nfcapp.cloud.ReportService
import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.profile.SlaveType as HealthStatus
import configuration.DeviceConfiguration2
import app.zalvenix.ZalveNixLauncher

/**
 * The report service is supplied by the constructor and queried on every call to isChangeAllowed.
 */
class ZalveNixConfirmation(private val reportHandler: ReportService) : DisplayParameter.ChangeConfirmation {
    /**
     * Returns `true` if the report result lists no MID report, `false` if it lists one or has no list.
     */
    override fun isChangeAllowed(activity: Activity, originalConfiguration: DeviceConfiguration2, editedConfiguration: DeviceConfiguration2): Boolean {
        // The lookup uses the original configuration, not the edited one.
        val reportResult: ReportHandlerResult = reportHandler.loadReportsList(originalConfiguration, HealthStatus.MID_SENSOR)
        val reports = reportResult.result
        if (reports != null) {
            if (reports.isEmpty()) {
                return true
            } else {
                // Linear scan; the first MID_REPORT found ends it with a refusal.
                for (reportDescriptor in reports) {
                    if (reportDescriptor.type == AppSupportedReportType.MID_REPORT) {
                        return false
                    }
                }
                return true
            }
        } else {
            return false
        }
    }

    /**
     * Starts a MID report for the original configuration.
     */
    override fun showConfigurationWarning(activity: Activity, originalConfiguration: DeviceConfiguration2, editedConfiguration: DeviceConfiguration2) {
        // The original configuration is passed on, matching the one whose reports were checked.
        ZalveNixLauncher.startZalveNix(activity, originalConfiguration)
    }
}
