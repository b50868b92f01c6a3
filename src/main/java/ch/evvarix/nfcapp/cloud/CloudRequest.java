/*
 * Mutable record of one pending cloud upload: its type, owning user, device, payload, correlation
 * id, timestamps, retry count and error details, plus a delivery state that starts at NEW for
 * user-built requests. Equality and hashing rest only on id, timestamp, device and user, so
 * payload, type, state and errors can change without altering equality. The copy constructor
 * clones a request under a new timestamp.
 */
package ch.evvarix.nfcapp.cloud;

import androidx.annotation.Keep;

import ch.evvarix.nfcapp.cloud.impl.CloudUser;

import com.google.common.base.Optional;

import correlation.CorrelationId;

@Keep
public class CloudRequest {

    public enum RequestType {
        DEVICE_DATA,
        BROKERED_NETWORK_INFORMATION,
        EVENT_LOG_MESSAGE,
        GEN_REPORT,
    }

    public enum EventState {
        NEW,
        SENT,
        AUTHENTICATION_ERROR,
        HTTP_ERROR,
        ERROR,
        IRRECOVERABLE
    }

    /**
     * Multiplier used to combine field hashes in hashCode.
     */
    private static final int HASHCODE_PRIME = 31;

    /**
     * Stays 0 until setId is called; it takes part in equality.
     */
    private int id;
    private RequestType type;
    private int retryCount;
    private CloudUser user;
    private CloudDevice cloudDevice;
    private CloudPayload cloudRequestPayload;
    private String correlationIdValue;
    private long sendTimestamp;
    private long timestamp;
    private int httpErrorCode;
    private String errorMessage;
    private EventState eventState;

    public CloudRequest() {
    }

    /**
     * Copies user, state, device, payload, error message, type and correlation id by reference but
     * uses the given timestamp. Id, retry count, send timestamp and HTTP error code stay at 0, so
     * the copy is unequal to the source whenever ids or timestamps differ.
     */
    public CloudRequest(CloudRequest cloudRequest, long timestamp) {
        this.user = cloudRequest.user;
        this.eventState = cloudRequest.eventState;
        this.cloudDevice = cloudRequest.cloudDevice;
        this.cloudRequestPayload = cloudRequest.cloudRequestPayload;
        this.errorMessage = cloudRequest.errorMessage;
        this.type = cloudRequest.type;
        this.correlationIdValue = cloudRequest.correlationIdValue;
        this.timestamp = timestamp;
    }

    /**
     * Constructs the CloudRequest.
     *
     * @param user      The user of this request
     * @param timestamp The time stamp of this request.
     */
    public CloudRequest(CloudUser user, long timestamp) {
        this.user = user;
        this.eventState = EventState.NEW;
        this.timestamp = timestamp;
        // Each request built this way gets a new correlation id and starts in state NEW; type and
        // payload are left null for the caller to set.
        this.correlationIdValue = new CorrelationId().getValue();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (null == o || getClass() != o.getClass()) return false;

        CloudRequest that = (CloudRequest) o;

        // Equality compares only id, timestamp, device and user, matching the fields hashed in
        // hashCode.
        if (id != that.id) return false;
        if (timestamp != that.timestamp) return false;
        if (null != cloudDevice ? !cloudDevice.equals(that.cloudDevice) : null != that.cloudDevice) return false;
        return null != user ? user.equals(that.user) : null == that.user;
    }

    public CloudDevice getCloudDevice() {
        return cloudDevice;
    }

    public CloudPayload getCloudRequestPayload() {
        return cloudRequestPayload;
    }

    public CorrelationId getCorrelationId() {
        // Wraps the stored string in a CorrelationId, or returns null when no value is set.
        return Optional.fromNullable(correlationIdValue).transform(CorrelationId::new).orNull();
    }

    public String getCorrelationIdValue() {
        return correlationIdValue;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public EventState getEventState() {
        return eventState;
    }

    public int getHttpErrorCode() {
        return httpErrorCode;
    }

    public int getId() {
        return id;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public long getSendTimestamp() {
        return sendTimestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public RequestType getType() {
        return type;
    }

    public CloudUser getUser() {
        return user;
    }

    @Override
    public int hashCode() {
        int result = id;
        result = HASHCODE_PRIME * result + (null != cloudDevice ? cloudDevice.hashCode() : 0);
        result = HASHCODE_PRIME * result + (null != user ? user.hashCode() : 0);
        // The cast keeps only the low 32 bits of the timestamp, so timestamps differing by a
        // multiple of 2^32 hash alike; equals still compares the full value.
        result = HASHCODE_PRIME * result + (int) timestamp;
        return result;
    }

    public void incrementRetryCount() {
        retryCount++;
    }

    public void setCloudDevice(CloudDevice id) {
        this.cloudDevice = id;
    }

    public void setCloudRequestPayload(CloudPayload cloudRequestPayload) {
        this.cloudRequestPayload = cloudRequestPayload;
    }

    public void setCorrelationIdValue(String correlationIdValue) {
        this.correlationIdValue = correlationIdValue;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setEventState(EventState eventState) {
        this.eventState = eventState;
    }

    public void setHttpErrorCode(int httpErrorCode) {
        this.httpErrorCode = httpErrorCode;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setSendTimestamp(long sendTimestamp) {
        this.sendTimestamp = sendTimestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(RequestType type) {
        this.type = type;
    }

    public void setUser(CloudUser userId) {
        this.user = userId;
    }

    @Override
    public String toString() {
        // The error section appears only when an error message is set; id, timestamp and
        // correlation id are not printed.
        return "{" +
                "type: " + type +
                " user: " + user +
                " device: " + cloudDevice +
                " eventState: " + eventState +
                " sendTime: " + sendTimestamp +
                " retryCount: " + retryCount +
                (null != errorMessage ? " error: {httpErrorCode: " + httpErrorCode + " message: " + errorMessage + "}" : "") +
                " payload: {" + cloudRequestPayload + "}" +
                "}";
    }
}
