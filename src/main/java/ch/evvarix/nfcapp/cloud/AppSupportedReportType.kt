package ch.evvarix.nfcapp.cloud

/**
 * The kinds of report the app can show or create.
 */
enum class AppSupportedReportType {
    MID_REPORT,
    CALIBRATION_REPORT,
    COMMISSIONING_REPORT
}
