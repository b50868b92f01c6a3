package ch.evvarix.nfcapp.cloud

import ch.evvarix.nfcapp.profile.SlaveType

/**
 * The kinds of report the app can show or create; [slaveType] is the sub-device a report is of.
 */
enum class AppSupportedReportType(val slaveType: SlaveType? = null) {
    MID_REPORT(SlaveType.MID_SENSOR),
    CALIBRATION_REPORT,
    COMMISSIONING_REPORT
}
