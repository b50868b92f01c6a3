package ch.evvarix.cloud.server.clientapi.v3.to;

/**
 * Asks to move a device to another group, with or without its data.
 */
public class TransferRequestV3 {

    private String groupId;
    private boolean withData;

    public TransferRequestV3() {
    }

    public TransferRequestV3(String groupId, boolean withData) {
        this.groupId = groupId;
        this.withData = withData;
    }

    public String getGroupId() {
        return groupId;
    }

    public boolean isWithData() {
        return withData;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setWithData(boolean withData) {
        this.withData = withData;
    }
}
