package ch.evvarix.nfcapp.cloud

/**
 * Pairs an app-side report type with the report's cloud id.
 */
data class ReportDescriptor(val type: AppSupportedReportType, val id: String)
