/*
 * Declares what a report backend offers: its name and version, and listing, loading and generating
 * reports for a device configuration. It also checks whether a user may generate a report and what
 * quota they have. Results that touch the cloud are wrapped with a maintenance flag through
 * CloudResult or ReportIdResult, so callers can tell an outage apart from an empty result.
 */
package ch.evvarix.nfcapp.cloud

import ch.evvarix.nfcapp.cloud.impl.CloudUser
import ch.evvarix.nfcapp.profile.SlaveType
import app.device.config.CloudEventLoggingSettings
import configuration.DeviceConfiguration2 as DeviceConfiguration
import java.io.File

interface ReportService {
    fun getName(): String
    fun getVersion(): String
    /**
     * Only this method lets the logging context default to null.
     */
    fun loadReportsList(
        configuration: DeviceConfiguration,
        slaveType: SlaveType?,
        context: CloudEventLoggingSettings.LoggingContext? = null
    ): CloudResult<List<ReportDescriptor>>
    fun canGenerateReport(
        user: CloudUser, configuration: DeviceConfiguration,
        reportTemplateData: ReportTemplateData, slaveType: SlaveType
    ): Boolean
    fun getReportQuota(user: CloudUser): Int
    fun loadReport(
        configuration: DeviceConfiguration,
        reportId: String,
        reportType: AppSupportedReportType,
        context: CloudEventLoggingSettings.LoggingContext
    ): CloudResult<File>
    /**
     * Returns a ReportIdResult rather than a CloudResult, carrying the new report's id, or null,
     * alongside the maintenance flag.
     */
    fun generateReport(
        configuration: DeviceConfiguration,
        reportTemplateData: ReportTemplateData,
        slaveType: SlaveType,
        context: CloudEventLoggingSettings.LoggingContext
    ): ReportIdResult

    fun generateCommissioningReport(
        deviceConfiguration: DeviceConfiguration,
        context: CloudEventLoggingSettings.LoggingContext): CloudResult<File>

}
