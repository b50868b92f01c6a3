package ch.evvarix.nfcapp.cloud;

/**
 * This class represents the possible outcomes when processing cloud requests.
 *
 */
public class CloudOutcome {

    /**
     * Determines whether the upload of cloud requests shall be canceled.
     */
    public enum UploadAction {
        /**
         * Do not cancel the upload process.
         */
        CONTINUE_UPLOAD,

        /**
         * Cancel the upload process.
         */
        ABORT_UPLOAD
    }

    /**
     * Determines whether the processed cloud request shall be retained.
     */
    public enum RequestAction {
        /**
         * Do not delete the cloud request which was uploaded.
         */
        KEEP_REQUEST,

        /**
         * Delete the cloud request which was uploaded.
         */
        DELETE_REQUEST
    }

    /**
     * This enumeration represents the outcome of a cloud request.
     */
    public enum ResultStatus {
        /**
         * The cloud request was successfully processed.
         */
        SUCCESS,

        /**
         * The processing failed.
         */
        ERROR
    }

    /**
     * The three values are independent. For example, ERROR may still come with CONTINUE_UPLOAD and
     * KEEP_REQUEST, so callers must check each one.
     */
    private final ResultStatus status;
    private final UploadAction uploadAction;
    private final RequestAction requestAction;

    /**
     * Constructs a new CloudOutcome.
     *
     * @param status      The result status of the conducted cloud request.
     * @param uploadAction  Specifies whether the upload of requests shall be aborted.
     * @param requestAction Specifies whether the request which was processed shall be deleted.
     */
    public CloudOutcome(ResultStatus status, UploadAction uploadAction, RequestAction requestAction) {
        // Values are stored as given, without null checks, so each getter may return null.
        this.status = status;
        this.uploadAction = uploadAction;
        this.requestAction = requestAction;
    }

    public UploadAction getUploadAction() {
        return uploadAction;
    }

    public RequestAction getRequestAction() {
        return requestAction;
    }

    public ResultStatus getStatus() {
        return status;
    }
}
