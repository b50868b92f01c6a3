/*
 * Holds the end status of a device task as a free string.
 */
package ch.evvarix.cloud.server.deviceapi.v2.to;

/**
 * How a device task ended.
 */
public class TaskExecutionResultV2 {

    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
