/*
 * Serves CloudReportService calls and Otto bus events by passing each one through a
 * CloudFunctionGate to a request-specific delegate. The gate decides whether the delegate call
 * runs or is skipped. Registration on the bus and the periodic timer both start in the
 * constructor. After that, timer ticks, network-available events, request arrays posted on the bus
 * and direct service calls all reach the delegate only through the same gate.
 */
package ch.evvarix.nfcapp.cloud.impl

import ch.evvarix.nfcapp.cloud.CloudReportService
import ch.evvarix.nfcapp.cloud.CloudRequest
import ch.evvarix.nfcapp.cloud.NetworkAvailableEvent
import ch.evvarix.nfcapp.cloud.ReportDescriptor
import ch.evvarix.nfcapp.cloud.impl.report.CommissioningGenerateReportRequest
import ch.evvarix.nfcapp.cloud.impl.report.GenerateReportRequest
import ch.evvarix.nfcapp.cloud.impl.report.GetReportsListRequest
import ch.evvarix.nfcapp.cloud.impl.report.LoadReportRequest
import ch.evvarix.nfcapp.cloud.versionchecker.AppVersionSupportStatus
import ch.evvarix.nfcapp.cloud.versionchecker.VersionCheckCallParameters
import ch.ergon.android.util.Logger2
import correlation.CorrelationId
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe
import java.io.File
import java.util.Timer
import java.util.TimerTask

internal class CloudRequestExecutor<T : CloudRequest> (private val delegate: CloudRequestExecutorDelegate<T>, private val cloudFunctionCaller: CloudFunctionGate, eventBus: Bus, timer: Timer): CloudReportService {

    /**
     * Registering in init means bus events can arrive as soon as construction finishes, so the
     * delegate and gate must already be usable.
     */
    init {
        eventBus.register(this)
        scheduleTimer(timer)
    }

    @Subscribe
    fun onEvent(networkAvailableEvent: NetworkAvailableEvent?) {
        // The event's content is ignored and it may be null. Only its arrival makes the delegate
        // react to the network becoming available.
        cloudFunctionCaller.invokeOrSkip (delegate::onNetworkAvailable)
    }

    @Subscribe
    fun onEvent(cloudRequests: Array<T>) {
        // Otto selects this handler by the posted type, so arrays of requests posted on the bus
        // are handed to the delegate's handleRequests as one batch.
        cloudFunctionCaller.invokeWithArgOrSkip (delegate::handleRequests, cloudRequests)
    }

    private fun scheduleTimer(timer: Timer) {
        val task: TimerTask = object : TimerTask() {
            override fun run() {
                // The task runs on the timer's single thread.
                logger.debug("Calling sendPersistedCloudRequests on timer event")
                // This uses the same gated path as a direct call to sendPersistedCloudRequests, so
                // the gate also decides whether each timer tick runs.
                sendPersistedCloudRequests()
            }
        }

        // First run after 10 seconds, then every 5 minutes
        timer.schedule(task, 10_000L, 300_000L)
    }

    /**
     * Each result-returning method passes its request to the matching delegate function through
     * invokeForResultOrSkip and returns whatever the gate hands back.
     */
    override fun loadReport(reportRequest: LoadReportRequest): File? {
        return cloudFunctionCaller.invokeForResultOrSkip (delegate::loadReport, reportRequest)
    }

    override fun updateCloudUserOnExecutor(correlationId: CorrelationId) {
        // A lambda is used because invokeOrSkip takes no argument, so the correlation id is
        // captured instead.
        cloudFunctionCaller.invokeOrSkip { delegate.updateCloudUserOnExecutor(correlationId) }
    }

    override fun listReports(request: GetReportsListRequest): List<ReportDescriptor>? {
        return cloudFunctionCaller.invokeForResultOrSkip (delegate::getReportsList, request)
    }

    override fun updateCloudStatusOnExecutor() {
        cloudFunctionCaller.invokeOrSkip (delegate::updateCloudStatusOnExecutor)
    }

    override fun updateCloudUser(correlationId: CorrelationId) {
        cloudFunctionCaller.invokeOrSkip { delegate.updateCloudUser(correlationId) }
    }

    override fun sendPersistedCloudRequests() {
        cloudFunctionCaller.invokeOrSkip(delegate::sendPersistedCloudRequests)
    }

    override fun generateReport(reportGenerationRequest: GenerateReportRequest): String? {
        // The report request goes to the delegate function generateZalveNix.
        return cloudFunctionCaller.invokeForResultOrSkip(delegate::generateZalveNix, reportGenerationRequest)
    }

    override fun generateCommissioningReport(commissioningReportGenerationRequest: CommissioningGenerateReportRequest): File? {
        return cloudFunctionCaller.invokeForResultOrSkip(delegate::generateCommissioningReport, commissioningReportGenerationRequest)
    }

    override fun checkAppVersion(parameters: VersionCheckCallParameters): AppVersionSupportStatus? {
        return cloudFunctionCaller.invokeForResultOrSkip(delegate::checkAppSupportStatus, parameters)
    }

    override fun uploadEvents() {
        cloudFunctionCaller.invokeOrSkip(delegate::uploadEvents)
    }

    companion object {
        private val logger = Logger2.LogTag(CloudRequestExecutor::class.java)
    }
}
