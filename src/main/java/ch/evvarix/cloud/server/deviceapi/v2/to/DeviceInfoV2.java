package ch.evvarix.cloud.server.deviceapi.v2.to;

/**
 * What the device API knows of a device: its cloud id, serial number and whether a group owns it.
 */
public class DeviceInfoV2 {

    private String deviceId;
    private boolean hasOwner;
    private String serialNumber;

    public String getDeviceId() {
        return deviceId;
    }

    public boolean getHasOwner() {
        return hasOwner;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setHasOwner(boolean hasOwner) {
        this.hasOwner = hasOwner;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }
}
