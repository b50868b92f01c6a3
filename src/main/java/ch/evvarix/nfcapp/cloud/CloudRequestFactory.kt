/*
 * Declares how cloud requests are produced: sync requests from an old and new configuration,
 * optionally with changed data only, plain requests for one configuration, report requests for a
 * user, and timestamped event-log requests.
 */
package ch.evvarix.nfcapp.cloud

import ch.evvarix.nfcapp.analytics.AssistantEventLogEntry
import ch.evvarix.nfcapp.cloud.impl.CloudUser
import ch.evvarix.nfcapp.cloud.impl.report.GenerateReportRequest
import configuration.DeviceConfiguration2

interface CloudRequestFactory {

    fun createSyncRequests(oldConfiguration: DeviceConfiguration2, newConfiguration: DeviceConfiguration2, changedDataOnly: Boolean): List<CloudRequest>

    fun createReportRequest(user: CloudUser, reportRequest: GenerateReportRequest): CloudRequest

    fun createRequests(configuration: DeviceConfiguration2): List<CloudRequest>

    fun createEventRequest(timestamp: Long, content: AssistantEventLogEntry): CloudRequest
}
