/*
 * Maps the app's report types to the report API's types and back; COMMISSIONING_REPORT has no API
 * counterpart.
 */
package ch.evvarix.nfcapp.cloud

import ch.evvarix.nfcapp.cloud.report.gen.model.ReportType

object ReportTypeMapper {

    /**
     * Do not fail if a value from the enum [ReportType] is not supported.
     * Return null instead.
     */
    fun toApiReportType(appReportType: AppSupportedReportType):  ReportType? =
            when (appReportType) {
                AppSupportedReportType.MID_REPORT ->  ReportType.MID
                AppSupportedReportType.CALIBRATION_REPORT -> ReportType.CALIBRATION
                AppSupportedReportType.COMMISSIONING_REPORT -> null
            }

    /**
     * Reverse lookup that tries each app type in declaration order; null when no app type maps to
     * reportApiType.
     */
    @Suppress("unused")
    fun toAppReportType(reportApiType: ReportType): AppSupportedReportType? =
        AppSupportedReportType.values().filter { toApiReportType(it) == reportApiType }.firstOrNull()


    /**
     * True only for MID and CALIBRATION, the API types some app type maps to.
     */
    fun isSupportedReportType(reportApiType: ReportType) =
        AppSupportedReportType.values().any{ toApiReportType(it) == reportApiType }
}
