/*
 * Assembles a Device through chained with-methods and a final build() call, which hands every
 * collected field to the setters of a new Device. Fields never set reach the Device as null,
 * except the id and sortIndex, which the constructor fills.
 */
package ch.evvarix.cloud.sitemodel.internal;

import ch.evvarix.cloud.sitemodel.model.Device;
import ch.evvarix.cloud.sitemodel.model.KeyValue;

import java.util.List;

/**
 * Builder class for a single device.
 *
 */
public final class DeviceBuilder {
    private String id;
    private String deviceConfigurationId;
    private String name;

    private String installedAtNodeId;

    private List<String> actsOnNodeId;

    private int sortIndex;
    private List<KeyValue> attributes;

    /**
     * The id defaults to whatever IdGenerator.newId() returns at construction, so a device gets an
     * id even when withId is never called; withId replaces it.
     */
    private DeviceBuilder() {
    	sortIndex = 0;
    	id = IdGenerator.newId();
    }

    public static DeviceBuilder device() {
        return new DeviceBuilder();
    }

    /**
     * Each call creates a new Device, so one builder can produce several devices sharing the same
     * id unless withId is called in between.
     */
    public Device build() {
    	Device device = new Device();
    	device.setId(id);
    	device.setName(name);
    	device.setDeviceConfigurationId(deviceConfigurationId);
        device.setInstalledAtNodeId(installedAtNodeId);
        device.setActsOnNodeId(actsOnNodeId);
		device.setAttributes(attributes);
        device.setSortIndex(sortIndex);

    	return device;
    }

    public DeviceBuilder withAttributes(List<KeyValue> attributes) {
        this.attributes = attributes;
        return this;
    }

    public DeviceBuilder withActsOnNodeId(List<String> actsOnNodeId) {
        this.actsOnNodeId = actsOnNodeId;
        return this;
    }

	public DeviceBuilder sortIndex(int sortIndex) {
    	this.sortIndex = sortIndex;
    	return this;
	}

	public DeviceBuilder withDeviceConfigurationId(String deviceConfigurationId) {
		this.deviceConfigurationId = deviceConfigurationId;
		return this;
	}

	public DeviceBuilder withId(String id) {
		this.id = id;
		return this;
	}

	public DeviceBuilder withInstalledAtNodeId(String installedAtNodeId) {
		this.installedAtNodeId = installedAtNodeId;
		return this;
	}

    public DeviceBuilder withName(String name) {
		this.name = name;
		return this;
	}
}
