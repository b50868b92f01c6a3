/*
 * Builds a DeviceType from values set through chained with-methods; build() passes each field to
 * the matching setter of a new DeviceType. Only attributes has a default, an empty list, so id,
 * name, dataprofile, ddv, dhv and imageUrl stay null unless set.
 */
package ch.evvarix.cloud.sitemodel.internal;

import ch.evvarix.cloud.sitemodel.model.DeviceType;
import ch.evvarix.cloud.sitemodel.model.KeyValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Builder for a device type
 *
 */
public final class DeviceTypeBuilder {
    private String id;
    private String name;
    private String dataprofile;
    private String ddv;
    private String dhv;
    private String imageUrl;
	private List<KeyValue> attributes;

    /**
     * Attributes start as an empty list rather than null; withAttributes replaces that list, and
     * passing null there makes the DeviceType receive null.
     */
    private DeviceTypeBuilder() {
		attributes = new ArrayList<KeyValue>();
    }

    public static DeviceTypeBuilder deviceType() {
        return new DeviceTypeBuilder();
    }

    /**
     * No id is generated here, unlike the device and configuration builders, so the type's id
     * stays null unless withId is called.
     */
    public DeviceType build() {
    	DeviceType deviceType = new DeviceType();
    	deviceType.setId(id);
    	deviceType.setName(name);
    	deviceType.setDataprofile(dataprofile);
    	deviceType.setDdv(ddv);
    	deviceType.setDhv(dhv);
    	deviceType.setImageUrl(imageUrl);
		deviceType.setAttributes(attributes);

        return deviceType;
    }

	public DeviceTypeBuilder withAttributes(List<KeyValue> attributes) {
		this.attributes = attributes;
		return this;
	}

	public DeviceTypeBuilder withDataprofile(String dataprofile) {
		this.dataprofile = dataprofile;
		return this;
	}

	public DeviceTypeBuilder withDdv(String ddv) {
		this.ddv = ddv;
		return this;
	}

    public DeviceTypeBuilder withDhv(String dhv) {
        this.dhv = dhv;
        return this;
    }

    public DeviceTypeBuilder withId(String id) {
		this.id = id;
		return this;
	}

	public DeviceTypeBuilder withImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
		return this;
	}

	public DeviceTypeBuilder withName(String name) {
		this.name = name;
		return this;
	}
}
