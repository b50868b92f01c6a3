/*
 * Coordinates the cloud request queue: incoming requests are saved to a CloudRequestStore and then
 * uploaded on an executor, one strategy after another. Each CloudRequestType chooses its requests,
 * batches, filters and uploader, and decides what happens after each attempt. Upload runs are
 * coalesced through the shared uploadFuture, guarded by this object's lock. Each run ends by
 * posting a sync status on the Otto bus and then cancelling or restarting the
 * BackgroundUploadScheduler, and strategies that report themselves batchable are skipped. Report,
 * version check and user update calls pass straight through to the CloudConnectorFactory, the user
 * update optionally on the executor.
 */
package ch.evvarix.nfcapp.cloud.impl;

import androidx.annotation.Keep;
import ch.evvarix.nfcapp.analytics.AssistantEventLogEntry;
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;
import ch.evvarix.nfcapp.cloud.AuthenticationException;
import ch.evvarix.nfcapp.cloud.CloudAvailability;
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory;
import ch.evvarix.nfcapp.cloud.CloudException;
import ch.evvarix.nfcapp.cloud.CloudOutcome;
import ch.evvarix.nfcapp.cloud.CloudRequest;
import ch.evvarix.nfcapp.cloud.CloudRequestType;
import ch.evvarix.nfcapp.cloud.HttpCloudException;
import ch.evvarix.nfcapp.cloud.ReportDescriptor;
import ch.evvarix.nfcapp.cloud.impl.report.CommissioningGenerateReportRequest;
import ch.evvarix.nfcapp.cloud.impl.report.GenerateReportRequest;
import ch.evvarix.nfcapp.cloud.impl.report.GetReportsListRequest;
import ch.evvarix.nfcapp.cloud.impl.report.LoadReportRequest;
import ch.evvarix.nfcapp.cloud.versionchecker.AppVersionSupportStatus;
import ch.evvarix.nfcapp.cloud.versionchecker.VersionCheckCallParameters;
import ch.evvarix.nfcapp.persistence.CloudRequestStore;
import ch.evvarix.nfcapp.ui.activities.ActivityStatus;

import ch.ergon.android.util.Logger2.LogTag;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;

import app.device.config.CloudEventLoggingSettings;
import sync.SyncEventType;
import correlation.CorrelationId;

import java.io.File;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class CloudRequestExecutorDelegate<T extends CloudRequest> {
    private static final LogTag logger = new LogTag(CloudRequestExecutorDelegate.class);
    /**
     * The pending or running upload started by scheduleUpload; it is only read or written while
     * holding this object's lock.
     */
    private Future<?> uploadFuture;
    private final CloudAvailability loginState;
    private final AssistantEventLogEventHandler logEventHandler;
    private final com.squareup.otto.Bus eventBus;
    private final ExecutorService executor;
    private final CloudConnectorFactory connectorFactory;
    private final BackgroundUploadScheduler uploadScheduler;
    /**
     * Order matters: performUpload walks the strategies in this order, and findStrategy lets a
     * later strategy for the same class win.
     */
    private final List<CloudRequestType<T>> strategies;
    private final CloudRequestStore requestStore;

    public CloudRequestExecutorDelegate(com.squareup.otto.Bus eventBus, CloudAvailability loginState, List<CloudRequestType<T>> strategies, CloudRequestStore requestStore, CloudConnectorFactory connectorFactory, ExecutorService executor, BackgroundUploadScheduler uploadScheduler, AssistantEventLogEventHandler logEventHandler) {
        this.eventBus = eventBus;
        this.loginState = loginState;
        // Copied into an immutable list, so later changes to the caller's list have no effect
        // here.
        this.strategies = ImmutableList.copyOf(strategies);
        this.requestStore = requestStore;
        this.connectorFactory = connectorFactory;
        this.executor = executor;
        this.uploadScheduler = uploadScheduler;
        this.logEventHandler = logEventHandler;
    }

    @Keep
    void updateCloudStatusOnExecutor() {
        // Returns at once; the status update runs on the executor, and its result or exception
        // stays in the discarded Future.
        this.executor.submit(connectorFactory::updateCloudStatus);
    }

    private void runUserUpdate(CorrelationId correlationId) {
        sendUserUpdate(correlationId);
    }

    @Keep
    void updateCloudUser(CorrelationId correlationId) throws CloudException {
        // Unlike updateCloudUserOnExecutor, this runs on the caller's thread and passes
        // CloudException on.
        connectorFactory.updateCloudUser(correlationId);
    }

    @Keep
    void updateCloudUserOnExecutor(CorrelationId correlationId) {
        // Failures are logged by sendUserUpdate rather than thrown, since nothing waits on this
        // task.
        this.executor.submit(() -> runUserUpdate(correlationId));
    }

    private synchronized void scheduleUpload() {
        // Submits a new run only when none is pending or running, so a burst of calls leads to a
        // single upload.
        if (!(this.uploadFuture != null && !this.uploadFuture.isDone())) {
            this.uploadFuture = this.executor.submit(() -> performUpload());
        }
    }

    @Keep
    void handleRequests(CloudRequest[] requests) {
        logger.debug("Handling %d CloudRequests.", requests.length);
        // The unchecked cast to T[] does not fail at runtime because T[] erases to CloudRequest[].
        processRequests((T[]) requests);
    }

    @Keep
    void onNetworkAvailable() {
        logger.debug("CloudRequest upload on network available.");
        sendPersistedCloudRequests();
    }

    @Keep
    void uploadEvents() {
        // When every strategy is batchable, which includes an empty strategy list, no strategy
        // would send anything, so the scheduler is restarted for a later try and the call returns
        // at once.
        if (FluentIterable.from(this.strategies).allMatch(CloudRequestType::isBatchable)) {
            logger.debug("Not uploading events because upload is currently suppressed");
            this.uploadScheduler.restart();
            return;
        }
        Future future;
        synchronized (this) {
            future = this.uploadFuture;
        }
        try {
            if (future == null || future.isDone()) {
                logger.info("Scheduling upload and waiting until done.");
                // Blocks the calling thread until the upload submitted here has finished.
                this.executor.submit(() -> performUpload()).get();
            } else {
                logger.info("Upload is ongoing or scheduled. Waiting until done.");
                future.get();
            }
        } catch (InterruptedException | ExecutionException e) {
            logger.warn("Error while waiting for upload to complete: %s", e);
        }
    }

    @Keep
    void sendPersistedCloudRequests() {
        // An upload needs both an available cloud and at least one strategy that is not batchable;
        // otherwise the scheduler is restarted so that a later run retries.
        if (this.loginState.isAvailable() && FluentIterable.from(this.strategies).anyMatch(cloudRequestType -> isUploadEnabled(cloudRequestType))) {
            scheduleUpload();
        } else {
            this.uploadScheduler.restart();
        }
    }

    @Keep
    AppVersionSupportStatus checkAppSupportStatus(VersionCheckCallParameters versionCheckCallParameters) {
        return this.connectorFactory.checkAppSupportStatus(versionCheckCallParameters);
    }

    @Keep
    List<ReportDescriptor> getReportsList(GetReportsListRequest getReportsListRequest) {
        return this.connectorFactory.getReportsList(getReportsListRequest);
    }

    @Keep
    File loadReport(LoadReportRequest loadReportRequest) {
        return this.connectorFactory.loadReport(loadReportRequest);
    }

    @Keep
    String generateZalveNix(GenerateReportRequest generateReportRequest) {
        return this.connectorFactory.generateZalveNix(generateReportRequest);
    }

    @Keep
    File generateCommissioningReport(CommissioningGenerateReportRequest commissioningGenerateReportRequest) {
        return this.connectorFactory.generateCommissioningReport(commissioningGenerateReportRequest);
    }

    // Picks the most specific strategy whose request class matches the request.
    private CloudRequestType findStrategy(CloudRequest cloudRequest) {
        CloudRequestType cloudRequestType = null;
        for (CloudRequestType candidate : this.strategies) {
            Class requestClass = candidate.getRequestClass();
            // Example: with strategies for A and for B extends A, a B request matches both, and B
            // is kept because A is assignable from B, whatever their order. Returns null when no
            // class matches.
            if (requestClass.isInstance(cloudRequest) && (cloudRequestType == null || cloudRequestType.getRequestClass().isAssignableFrom(requestClass))) {
                cloudRequestType = candidate;
            }
        }
        return cloudRequestType;
    }

    private void processRequests(T[] requests) {
        for (T request : requests) {
            // Before each request is saved, stored requests of its strategy that match the retry
            // filter are deleted and, for retrying strategies, the store is trimmed; the request
            // saved right after is not seen by this cleanup.
            deleteFireAndForgetRequests(findStrategy(request));
            this.requestStore.saveRequest(request);
        }
        // One upload attempt for the whole array, made after every request is stored.
        sendPersistedCloudRequests();
        // When the cloud is unavailable no run posts a sync status, so listeners are told to
        // reload from the database instead.
        if (!this.loginState.isAvailable()) {
            this.eventBus.post(new ActivityStatus(SyncEventType.RELOAD_FROM_DATABASE));
        }
    }

    /**
     * A strategy takes part in uploads only when it is not batchable; uploadStrategyRequests
     * applies the same test.
     */
    private static boolean isUploadEnabled(CloudRequestType<?> cloudRequestType) {
        return !cloudRequestType.isBatchable();
    }

    private void performUpload() {
        logger.debug("Performing data upload.");
        // Restarted first so a retry stays scheduled if this run ends early; the end of the run
        // then cancels or restarts the scheduler.
        this.uploadScheduler.restart();
        // Only strategies that require login affect the reported sync status.
        UploadOutcome loginOutcome = UploadOutcome.NOTHING_UPLOADED;
        UploadOutcome overallOutcome = loginOutcome;
        // Example: outcomes NOTHING_UPLOADED, COMPLETE and ERROR combine to ERROR, while
        // NOTHING_UPLOADED and COMPLETE combine to COMPLETE.
        for (CloudRequestType cloudRequestType : this.strategies) {
            UploadOutcome strategyOutcome = uploadStrategyRequests(cloudRequestType);
            overallOutcome = overallOutcome.combine(strategyOutcome);
            if (cloudRequestType.requiresLogin()) {
                loginOutcome = loginOutcome.combine(strategyOutcome);
            }
        }
        // A run with nothing to upload still posts SYNC_SUCCESS.
        if (loginOutcome == UploadOutcome.ERROR) {
            this.eventBus.post(new ActivityStatus(SyncEventType.SYNC_ERROR));
        } else {
            this.eventBus.post(new ActivityStatus(SyncEventType.SYNC_SUCCESS));
        }
        // An error in any strategy, whether it needs login or not, keeps the scheduler running for
        // a retry; otherwise scheduled uploads are cancelled.
        if (overallOutcome == UploadOutcome.ERROR) {
            uploadScheduler.restart();
        } else {
            uploadScheduler.cancel();
        }
    }

    private UploadOutcome uploadStrategyRequests(CloudRequestType cloudRequestType) {
        UploadOutcome uploadOutcome = UploadOutcome.NOTHING_UPLOADED;
        if (cloudRequestType.isBatchable()) {
            logger.debug("Not uploading events for class %s because upload is currently suppressed", cloudRequestType.getRequestClass());
            return uploadOutcome;
        }
        int failed = 0;
        int succeeded = 0;
        boolean abortUpload = false;
        // Requests are loaded for the current user and split into batches by the strategy; the
        // failed and succeeded counters add up across all batches.
        for (List list : (List<List>) cloudRequestType.splitIntoBatches(loadRequests(cloudRequestType.getRequestClass()))) {
            // The strategy's request filter picks which loaded requests are sent now; the rest
            // stay in the store untouched.
            FluentIterable filter = FluentIterable.from(list).filter(cloudRequestType.getRequestFilter());
            if (list.size() > 0) {
                logger.debug("Recovered %d requests ready to send from database (of total %d).", filter.size(), list.size());
            }
            final int size = filter.size();
            try {
                for (CloudRequest cloudRequest : (FluentIterable<CloudRequest>) filter) {
                    if (cloudRequestType.requiresLogin()) {
                        // The SYNCING event carries the number of requests selected in the current
                        // batch and is posted again before each send.
                        this.eventBus.post(new ActivityStatus(SyncEventType.SYNCING, size));
                    }
                    CloudOutcome outcome = sendRequest((T) cloudRequest, cloudRequestType);
                    if (CloudOutcome.ResultStatus.SUCCESS.equals(outcome.getStatus())) {
                        succeeded++;
                    } else {
                        String message = "Cloud request was not sent successfully. "
                                + (CloudOutcome.RequestAction.DELETE_REQUEST.equals(outcome.getRequestAction()) ? "Deleting the request." : "")
                                + (CloudOutcome.UploadAction.ABORT_UPLOAD.equals(outcome.getUploadAction()) ? "Aborting the upload. " : "");
                        logger.error(String.format(Locale.US, message, cloudRequest.getErrorMessage(), cloudRequest.getCloudRequestPayload()));
                        failed++;
                    }
                    // Deletion follows the outcome's request action whether or not the send
                    // succeeded; a request whose status is ERROR is deleted with the reason
                    // "error", any other with the default settings.
                    if (CloudOutcome.RequestAction.DELETE_REQUEST.equals(outcome.getRequestAction())) {
                        CloudEventLoggingSettings cloudEventLoggingSettings = CloudOutcome.ResultStatus.ERROR.equals(outcome.getStatus()) ? CloudEventLoggingSettings.Companion.withValue("error") : CloudEventLoggingSettings.Companion.getDefaultSettings();
                        this.requestStore.deleteRequestWithSettings(cloudRequest, cloudEventLoggingSettings);
                    }
                    if (CloudOutcome.UploadAction.ABORT_UPLOAD.equals(outcome.getUploadAction())) {
                        // Leaves the current batch; later batches are not sent.
                        abortUpload = true;
                        break;
                    }
                }
                if (succeeded + failed > 0) {
                    logger.debug("Sent %d events successfully, %d failed.", succeeded, failed);
                }
            } catch (Exception e) {
                logger.error(e, "Sending of events failed.");
            }
            if (abortUpload) {
                break;
            }
        }
        // Example: 5 sent and 1 failed gives ERROR; 0 sent and 0 failed gives NOTHING_UPLOADED.
        return failed > 0 ? UploadOutcome.ERROR : succeeded > 0 ? UploadOutcome.COMPLETE : UploadOutcome.NOTHING_UPLOADED;
    }

    private void deleteFireAndForgetRequests(CloudRequestType cloudRequestType) {
        // Loads every stored request of the strategy's class for the current user, before any
        // filter is applied.
        List requests = loadRequests(cloudRequestType.getRequestClass());
        FluentIterable filter = FluentIterable.from(requests).filter(cloudRequestType.getRetryFilter());
        if (filter.size() > 0) {
            logger.debug("Deleting %d requests for fireAndForgetRequestsStrategy.", filter.size());
        }
        // Requests matching the strategy's retry filter are deleted from the store with the reason "cleanup".
        CloudEventLoggingSettings deleteSettings = CloudEventLoggingSettings.Companion.withValue("cleanup");
        Iterator it = filter.iterator();
        while (it.hasNext()) {
            this.requestStore.deleteRequestWithSettings((CloudRequest) it.next(), deleteSettings);
        }
        // Trimming receives the full loaded list and the number just deleted, so its count
        // reflects what is left in the store.
        if (cloudRequestType.getSupportsRetry()) {
            reduceDatabaseSize(requests, filter.size(), cloudRequestType);
        }
    }

    private List<T> loadRequests(Class<T> cls) {
        CloudUser user = this.connectorFactory.getCurrentUser();
        try {
            return this.requestStore.getRequests(user, cls);
        } catch (OutOfMemoryError e) {
            this.logEventHandler.onEventError(AssistantEventLogEntry.EventId.RUNTIME_ERROR, e);
            logger.error("Error loading Cloud Request. Too many request in DB. '%s'", e.getMessage());
            return Lists.newArrayList();
        }
    }

    // Deletes the oldest requests once the stored count reaches the strategy's limit, plus a margin of 20.
    private void reduceDatabaseSize(List<T> list, int deletedCount, CloudRequestType cloudRequestType) {
        // Example: 130 stored, 10 just deleted and a limit of 100 give an excess of 20, so the 40
        // least requests by the strategy's comparator are deleted; exactly at the limit the excess
        // is 0 and 20 are still deleted.
        int excess = (list.size() - deletedCount) - cloudRequestType.getMaxRetries();
        if (excess >= 0) {
            List oldestRequests = Ordering.from(cloudRequestType.getComparator()).leastOf(list, excess + 20);
            logger.debug("Deleting %d oldest requests to reduce DB size.", oldestRequests.size());
            CloudEventLoggingSettings deleteSettings = CloudEventLoggingSettings.Companion.withValue("reduceSize");
            Iterator it = oldestRequests.iterator();
            while (it.hasNext()) {
                this.requestStore.deleteRequestWithSettings((CloudRequest) it.next(), deleteSettings);
            }
        }
    }

    private CloudOutcome sendRequest(T request, CloudRequestType cloudRequestType) {
        try {
            // The send time is set before the attempt, so it is stored even when the upload fails.
            request.setSendTimestamp(new Date().getTime());
            // Exceptions other than the CloudException types caught below reach
            // uploadStrategyRequests without the retry count or state being saved.
            cloudRequestType.getUploader().upload(request);
            request.setEventState(CloudRequest.EventState.SENT);
        } catch (AuthenticationException e) {
            logger.error(e, "Cloud upload not successful, authentication failed. Correlation ID: '%s'", request.getCorrelationId());
            if (e.getErrorCode() != null) {
                // The HTTP code is kept only when the exception carries one, and the error message
                // is left as it was.
                request.setHttpErrorCode(e.getErrorCode());
            }
            request.setEventState(CloudRequest.EventState.AUTHENTICATION_ERROR);
        } catch (HttpCloudException e) {
            logger.error(e, "Cloud upload not successful, http error: %s. Correlation ID: '%s'", e.getErrorCode(), request.getCorrelationId());
            request.setEventState(CloudRequest.EventState.HTTP_ERROR);
            request.setHttpErrorCode(e.getErrorCode());
            request.setErrorMessage(e.getMessage());
        } catch (CloudException e) {
            logger.error(e, "Cloud upload not successful. Correlation ID: '%s'", request.getCorrelationId());
            request.setEventState(CloudRequest.EventState.ERROR);
            request.setErrorMessage(e.getMessage());
        }
        // Counts every attempt, successful ones included. saveRequest stores the new state before
        // createRecord decides what happens next.
        request.incrementRetryCount();
        this.requestStore.saveRequest(request);
        // The strategy turns the saved request into a CloudOutcome whose status, request action
        // and upload action steer uploadStrategyRequests.
        return cloudRequestType.createRecord(request);
    }

    private void sendUserUpdate(CorrelationId correlationId) {
        try {
            this.connectorFactory.updateCloudUser(correlationId);
        } catch (CloudException e) {
            // Logged as a warning and dropped, since this runs as a fire-and-forget executor task.
            logger.warn("Error on user update: %s", e);
        }
    }

    /**
     * Declaration order ranks severity and combine depends on it, so reordering the constants
     * changes how outcomes merge.
     */
    enum UploadOutcome {
        NOTHING_UPLOADED,
        COMPLETE,
        ERROR;

        // Keeps the more severe of the two outcomes (the later one in declaration order).
        public UploadOutcome combine(UploadOutcome other) {
            return ordinal() <= other.ordinal() ? other : this;
        }
    }
}
