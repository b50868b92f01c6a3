/*
 * Places one device in the site model: its name, configuration, installation node, the nodes it
 * acts on and its attributes. Getters carry @JsonProperty names for Jackson, and setters fill the
 * same fields. compareTo orders devices by sortIndex and then by id, with null ids first. equals
 * compares every field, while hashCode uses only the id.
 */
package ch.evvarix.cloud.sitemodel.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * A device of the site's device model: which configuration it uses, the node it is installed at
 * and the nodes it acts on. Devices sort by sortIndex, then by id.
 */
public class Device implements Comparable<Device> {
    /**
     * Holds the ids of the nodes this device acts on; a null list and an empty list are not equal
     * in equals.
     */
    private List<String> actsOnNodeId;
    private List<KeyValue> attributes;
    private String deviceConfigurationId;
    private String id;
    private String installedAtNodeId;
    private String name;
    /**
     * An unset value defaults to 0, so unset devices tie on sortIndex and then sort by id.
     */
    private int sortIndex;

    @JsonProperty("actsOnNodeId")
    public List<String> getActsOnNodeId() {
        return actsOnNodeId;
    }

    @JsonProperty("attributes")
    public List<KeyValue> getAttributes() {
        return attributes;
    }

    @JsonProperty("deviceConfigurationId")
    public String getDeviceConfigurationId() {
        return deviceConfigurationId;
    }

    @JsonProperty("id")
    public String getId() {
        return id;
    }

    @JsonProperty("installedAtNodeId")
    public String getInstalledAtNodeId() {
        return installedAtNodeId;
    }

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("sortIndex")
    public int getSortIndex() {
        return sortIndex;
    }

    public void setActsOnNodeId(List<String> actsOnNodeId) {
        this.actsOnNodeId = actsOnNodeId;
    }

    public void setAttributes(List<KeyValue> attributes) {
        this.attributes = attributes;
    }

    public void setDeviceConfigurationId(String deviceConfigurationId) {
        this.deviceConfigurationId = deviceConfigurationId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInstalledAtNodeId(String installedAtNodeId) {
        this.installedAtNodeId = installedAtNodeId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    @Override
    public int compareTo(Device other) {
        // Example: sortIndex 1 against 2 returns a negative value, so the first device comes first
        // whatever their ids.
        int bySortIndex = Integer.compare(sortIndex, other.sortIndex);
        if (bySortIndex != 0) {
            return bySortIndex;
        }
        // With equal sortIndex, a null id sorts before any non-null id, and two null ids compare
        // as 0.
        if (id == null) {
            return other.id == null ? 0 : -1;
        }
        // Example: ids "a" and "b" at the same sortIndex give a negative value, so "a" comes
        // first. compareTo returns 0 for devices that differ only in name or other fields, so a
        // sorted set keeps just one of them.
        return other.id == null ? 1 : id.compareTo(other.id);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Device device = (Device) o;
        // Lists are compared with List.equals, so the same node ids or attributes in another order
        // make two devices unequal.
        if (sortIndex != device.sortIndex) return false;
        if (id != null ? !id.equals(device.id) : device.id != null) return false;
        if (name != null ? !name.equals(device.name) : device.name != null) return false;
        if (deviceConfigurationId != null ? !deviceConfigurationId.equals(device.deviceConfigurationId) : device.deviceConfigurationId != null) return false;
        if (installedAtNodeId != null ? !installedAtNodeId.equals(device.installedAtNodeId) : device.installedAtNodeId != null) return false;
        if (actsOnNodeId != null ? !actsOnNodeId.equals(device.actsOnNodeId) : device.actsOnNodeId != null) return false;
        return attributes != null ? attributes.equals(device.attributes) : device.attributes == null;
    }

    @Override
    public int hashCode() {
        // Only the id is hashed: devices sit in hash sets while the nodes they are installed at
        // or act on change.
        return id != null ? id.hashCode() : 0;
    }
}
