package ch.evvarix.cloud.server.clientapi.v3.to;

import java.util.Date;

/**
 * Arguments for adding a device to a group: the claiming code read from the device, its serial
 * number, the group and when it was added.
 */
public class DeviceAddArgsV3 {

    private String authorizationCode;
    private String groupId;
    private String serialNumber;
    private Date timestamp;

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setAuthorizationCode(String authorizationCode) {
        this.authorizationCode = authorizationCode;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }
}
