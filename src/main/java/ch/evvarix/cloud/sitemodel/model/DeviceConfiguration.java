/*
 * Describes one planned configuration: the device type it applies to, its parameter values as
 * key-value pairs and the parameter templates. Getters carry the JSON names, and setters fill the
 * same fields. equals compares all four fields, while hashCode uses only the id.
 */
package ch.evvarix.cloud.sitemodel.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The planned configuration of devices of one type: parameter values and their templates.
 */
public class DeviceConfiguration {
    private String deviceTypeId;
    private String id;
    /**
     * Stored and returned by reference, as is the parameters list; neither is created lazily, so
     * either may be null.
     */
    private List<ParameterTemplate> parameterTemplates;
    private List<KeyValue> parameters;

    @JsonProperty("deviceTypeId")
    public String getDeviceTypeId() {
        return deviceTypeId;
    }

    @JsonProperty("id")
    public String getId() {
        return id;
    }

    @JsonProperty("parameterTemplates")
    public List<ParameterTemplate> getParameterTemplates() {
        return parameterTemplates;
    }

    @JsonProperty("parameters")
    public List<KeyValue> getParameters() {
        return parameters;
    }

    public void setDeviceTypeId(String deviceTypeId) {
        this.deviceTypeId = deviceTypeId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setParameterTemplates(List<ParameterTemplate> parameterTemplates) {
        this.parameterTemplates = parameterTemplates;
    }

    public void setParameters(List<KeyValue> parameters) {
        this.parameters = parameters;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DeviceConfiguration that = (DeviceConfiguration) o;
        // Lists compare element by element in order, so the same parameters in a different order
        // are unequal.
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (deviceTypeId != null ? !deviceTypeId.equals(that.deviceTypeId) : that.deviceTypeId != null) return false;
        if (parameters != null ? !parameters.equals(that.parameters) : that.parameters != null) return false;
        return parameterTemplates != null ? parameterTemplates.equals(that.parameterTemplates) : that.parameterTemplates == null;
    }

    @Override
    public int hashCode() {
        // Only the id is hashed, which keeps hashCode consistent with equals because equal
        // configurations have equal ids; a null id hashes to 0.
        return id != null ? id.hashCode() : 0;
    }
}
