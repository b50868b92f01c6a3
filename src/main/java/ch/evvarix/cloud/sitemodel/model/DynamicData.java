package ch.evvarix.cloud.sitemodel.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Values recorded for one part of a site; metadata.modelId names the part (the site structure or
 * the device model).
 */
public class DynamicData {
    private Metadata metadata;
    private List<Value> values;

    @JsonProperty("metadata")
    public Metadata getMetadata() {
        return metadata;
    }

    @JsonProperty("values")
    public List<Value> getValues() {
        // Created on first access, so callers can append directly.
        if (values == null) {
            values = new ArrayList<Value>();
        }
        return values;
    }

    public void setMetadata(Metadata metadata) {
        this.metadata = metadata;
    }

    public void setValues(List<Value> values) {
        this.values = values;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DynamicData that = (DynamicData) o;
        if (metadata != null ? !metadata.equals(that.metadata) : that.metadata != null) return false;
        return getValues().equals(that.getValues());
    }

    @Override
    public int hashCode() {
        return metadata != null ? metadata.hashCode() : 0;
    }
}
