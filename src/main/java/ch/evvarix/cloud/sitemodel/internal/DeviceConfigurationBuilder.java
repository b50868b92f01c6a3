/*
 * Collects the fields of a DeviceConfiguration and turns them into one in build(). Parameter
 * templates are held as builders, not finished templates, and are only built when build() runs, so
 * each configuration receives newly built ParameterTemplate objects.
 */
package ch.evvarix.cloud.sitemodel.internal;

import ch.evvarix.cloud.sitemodel.model.DeviceConfiguration;
import ch.evvarix.cloud.sitemodel.model.KeyValue;
import ch.evvarix.cloud.sitemodel.model.ParameterTemplate;

import java.util.ArrayList;
import java.util.List;

/**
 * The Builder class to build a device configuration
 *
 */
public final class DeviceConfigurationBuilder {

    private String deviceTypeId;
    private List<KeyValue> parameters;
    private List<ParameterTemplateBuilder> templates;
    private String id;

    private DeviceConfigurationBuilder() {
		id = IdGenerator.newId();
		// The template list starts empty so withParameterTemplate can append and build() can
		// iterate without a null check; parameters, by contrast, stay null until withParameters is
		// called.
		templates = new ArrayList<ParameterTemplateBuilder>();
    }

    public static DeviceConfigurationBuilder deviceConfiguration() {
        return new DeviceConfigurationBuilder();
    }

    public DeviceConfiguration build() {
        DeviceConfiguration deviceGroup = new DeviceConfiguration();
		deviceGroup.setId(id);
        deviceGroup.setDeviceTypeId(deviceTypeId);
        deviceGroup.setParameters(parameters);

        // Templates are built in the order they were added; with two template builders added the
        // list holds two templates, and a second build() builds both again, each keeping the
        // parameterId fixed when its builder was created.
        List<ParameterTemplate> parameterTemplates = new ArrayList<ParameterTemplate>();
		for (ParameterTemplateBuilder templateBuilder: templates) {
			parameterTemplates.add(templateBuilder.build());
		}
        deviceGroup.setParameterTemplates(parameterTemplates);

        return deviceGroup;
    }

    public DeviceConfigurationBuilder withDeviceTypeId(String deviceTypeId) {
        this.deviceTypeId = deviceTypeId;
        return this;
    }

    public DeviceConfigurationBuilder withId(String id) {
    	this.id = id;
    	return this;
	}

    public DeviceConfigurationBuilder withParameterTemplate(ParameterTemplateBuilder parameterTemplate) {
    	this.templates.add(parameterTemplate);
    	return this;
	}

	public DeviceConfigurationBuilder withParameters(List<KeyValue> parameters) {
        this.parameters = parameters;
        return this;
    }
}
