/*
 * Describes how DeviceCloudRequest uploads are handled. isRecoverable sorts requests by event
 * state: the request filter keeps those it accepts and the success filter keeps those it rejects,
 * so every request falls into exactly one of the two. createRecord turns a request's event state
 * into a CloudOutcome that says whether to continue or abort the upload and whether to keep or
 * delete the request. An authentication error also opens the login screen.
 */
package ch.evvarix.nfcapp.cloud.impl;

import android.content.Context;
import android.content.Intent;

import ch.evvarix.nfcapp.cloud.CloudOutcome;
import ch.evvarix.nfcapp.cloud.CloudRequest;
import ch.evvarix.nfcapp.cloud.CloudRequestType;
import ch.evvarix.nfcapp.cloud.CloudUploadHandler;
import ch.evvarix.nfcapp.cloud.DeviceCloudRequest;
import ch.evvarix.nfcapp.ui.activities.cloud.CloudLoginActivity;
import ch.ergon.android.util.Logger2.LogTag;

import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;

import java.net.HttpURLConnection;
import java.util.List;

public class CloudUploadErrorHandler implements CloudRequestType<DeviceCloudRequest> {

    private static final LogTag LOG = new LogTag(CloudUploadErrorHandler.class);

    /**
     * HTTP 400 and 404 let the upload go on after a failed request; any other HTTP error code
     * aborts it, as resultForHttpError shows.
     */
    private static final List<Integer> continueOnHttpCodes = ImmutableList.of(HttpURLConnection.HTTP_BAD_REQUEST, HttpURLConnection.HTTP_NOT_FOUND);
    private static final List<Integer> recoverableHttpCodes = ImmutableList.of(HttpURLConnection.HTTP_BAD_REQUEST, HttpURLConnection.HTTP_NOT_FOUND);

    private final CloudUploadHandler taskConfig;
    private final Context context;

    public CloudUploadErrorHandler(Context context, CloudUploadHandler taskConfig) {
        this.context = context;
        this.taskConfig = taskConfig;
    }

    @Override
    public boolean requiresLogin() {
        return true;
    }

    @Override
    public Predicate<DeviceCloudRequest> getSuccessFilter() {
        // Matches the requests that isRecoverable rejects: IRRECOVERABLE ones and HTTP errors with
        // code 400 or 404.
        return (r) -> isNotRecoverable(r);
    }

    private CloudOutcome resultForHttpError(CloudRequest r) {

        final int errorCode = r.getHttpErrorCode();

        if (continueOnHttpCodes.contains(errorCode)) {
            return new CloudOutcome(
                    CloudOutcome.ResultStatus.ERROR,
                    CloudOutcome.UploadAction.CONTINUE_UPLOAD,
                    CloudOutcome.RequestAction.KEEP_REQUEST
            );
        } else {
            return new CloudOutcome(
                    CloudOutcome.ResultStatus.ERROR,
                    CloudOutcome.UploadAction.ABORT_UPLOAD,
                    CloudOutcome.RequestAction.KEEP_REQUEST
            );
        }
    }

    @Override
    public Predicate<DeviceCloudRequest> getRetryFilter() {
        // No request is ever selected for retry.
        return (r) -> false;
    }

    @Override
    public Class<DeviceCloudRequest> getRequestClass() {
        return DeviceCloudRequest.class;
    }

    @Override
    public CloudUploadHandler getUploader() {
        return taskConfig;
    }


    private boolean isRecoverable(DeviceCloudRequest r) {
        // For HTTP_ERROR the result depends on the code: 404 gives false, while 500 is not in the
        // list and gives true. Every state other than HTTP_ERROR and IRRECOVERABLE gives true.
        switch (r.getEventState()) {
            case HTTP_ERROR:
                final int errorCode = r.getHttpErrorCode();
                return !recoverableHttpCodes.contains(errorCode);

            case IRRECOVERABLE:
                return false;

            default:
                return true;
        }
    }

    private boolean isNotRecoverable(DeviceCloudRequest r) {
        return !isRecoverable(r);
    }

    @Override
    public Predicate<DeviceCloudRequest> getRequestFilter() {
        return (r) -> shouldRetry(r);
    }

    private boolean shouldRetry(DeviceCloudRequest r) {
        return isRecoverable(r);
    }

    @Override
    public CloudOutcome createRecord(DeviceCloudRequest cloudRequest) {

        switch (cloudRequest.getEventState()) {
            case HTTP_ERROR:
                return resultForHttpError(cloudRequest);

            case ERROR:
                return new CloudOutcome(
                        CloudOutcome.ResultStatus.ERROR,
                        CloudOutcome.UploadAction.ABORT_UPLOAD,
                        CloudOutcome.RequestAction.KEEP_REQUEST
                );

            case AUTHENTICATION_ERROR:
                // Starts the login screen as a side effect; the upload still aborts and the
                // request is kept.
                redirectToLogin();
                return new CloudOutcome(
                        CloudOutcome.ResultStatus.ERROR,
                        CloudOutcome.UploadAction.ABORT_UPLOAD,
                        CloudOutcome.RequestAction.KEEP_REQUEST
                );

            case SENT:
                return new CloudOutcome(
                        CloudOutcome.ResultStatus.SUCCESS,
                        CloudOutcome.UploadAction.CONTINUE_UPLOAD,
                        CloudOutcome.RequestAction.DELETE_REQUEST
                );

            // Any other state, including ones not listed here, is treated like SENT: it counts as
            // a success and the request is deleted.
            default:
                return new CloudOutcome(
                        CloudOutcome.ResultStatus.SUCCESS,
                        CloudOutcome.UploadAction.CONTINUE_UPLOAD,
                        CloudOutcome.RequestAction.DELETE_REQUEST
                );
        }
    }

    private void redirectToLogin() {
        Intent intent = new Intent(context, CloudLoginActivity.class);
        // The context may not be an Activity, and Android refuses to start an activity from a
        // non-Activity context unless it opens in a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }
}
