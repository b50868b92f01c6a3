/*
 * Groups a site's device types, device configurations and devices, plus metadata. The three list
 * getters create empty lists on demand, while metadata stays null until it is set. equals compares
 * through those getters, so a missing list and an empty list count as the same. hashCode uses only
 * metadata, which equals also compares.
 */
package ch.evvarix.cloud.sitemodel.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * The devices of a site with their types and configurations.
 */
public class DeviceModel {
    private List<DeviceConfiguration> deviceConfigurations;
    private List<DeviceType> deviceTypes;
    private List<Device> devices;
    private Metadata metadata;

    @JsonProperty("deviceConfigurations")
    public List<DeviceConfiguration> getDeviceConfigurations() {
        // Each list is created on first access, so callers can iterate and append directly.
        if (deviceConfigurations == null) {
            deviceConfigurations = new ArrayList<DeviceConfiguration>();
        }
        return deviceConfigurations;
    }

    @JsonProperty("deviceTypes")
    public List<DeviceType> getDeviceTypes() {
        if (deviceTypes == null) {
            deviceTypes = new ArrayList<DeviceType>();
        }
        return deviceTypes;
    }

    @JsonProperty("devices")
    public List<Device> getDevices() {
        if (devices == null) {
            devices = new ArrayList<Device>();
        }
        return devices;
    }

    /**
     * Unlike the lists, metadata is never created here, so callers must expect null.
     */
    @JsonProperty("metadata")
    public Metadata getMetadata() {
        return metadata;
    }

    /**
     * A setter may store null, and the next getter call replaces it with a new empty list.
     */
    public void setDeviceConfigurations(List<DeviceConfiguration> deviceConfigurations) {
        this.deviceConfigurations = deviceConfigurations;
    }

    public void setDeviceTypes(List<DeviceType> deviceTypes) {
        this.deviceTypes = deviceTypes;
    }

    public void setDevices(List<Device> devices) {
        this.devices = devices;
    }

    public void setMetadata(Metadata metadata) {
        this.metadata = metadata;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DeviceModel that = (DeviceModel) o;
        if (metadata != null ? !metadata.equals(that.metadata) : that.metadata != null) return false;
        // Going through the getters creates missing lists on both models, so equals can change
        // them. Example: devices null on one model and empty on the other compare equal. List
        // order matters for all three lists.
        if (!getDeviceTypes().equals(that.getDeviceTypes())) return false;
        if (!getDeviceConfigurations().equals(that.getDeviceConfigurations())) return false;
        return getDevices().equals(that.getDevices());
    }

    @Override
    public int hashCode() {
        // Only metadata is hashed, which keeps hashCode consistent with equals because equal
        // models have equal metadata; null metadata hashes to 0.
        return metadata != null ? metadata.hashCode() : 0;
    }
}
