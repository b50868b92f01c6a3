package ch.evvarix.cloud.server.deviceapi.v2.to;

/**
 * A task the cloud has queued for a device.
 */
public class TaskV2 {

    private String id;
    private String type;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }
}
