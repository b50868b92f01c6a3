package ch.evvarix.cloud.server.deviceapi.v2.to;

/**
 * Asks to move a device to another group.
 */
public class TransferRequestV2 {

    private String groupId;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
