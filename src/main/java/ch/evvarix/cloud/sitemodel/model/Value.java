/*
 * A bean that holds a parameter key-value, the id it refers to and a timestamp, with Jackson
 * property names on its getters. Equality compares all three fields and accepts null on both
 * sides. The hash covers only the referenced id and the parameter.
 */
package ch.evvarix.cloud.sitemodel.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

public class Value {
    private KeyValue parameter;
    private String referencedId;
    private Date timestamp;

    @JsonProperty("parameter")
    public KeyValue getParameter() {
        return parameter;
    }

    @JsonProperty("referencedId")
    public String getReferencedId() {
        return referencedId;
    }

    @JsonProperty("timestamp")
    public Date getTimestamp() {
        return timestamp;
    }

    public void setParameter(KeyValue parameter) {
        this.parameter = parameter;
    }

    public void setReferencedId(String referencedId) {
        this.referencedId = referencedId;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Value value = (Value) o;

        if (referencedId != null ? !referencedId.equals(value.referencedId) : value.referencedId != null) return false;
        // Date.equals compares the exact millisecond time.
        if (timestamp != null ? !timestamp.equals(value.timestamp) : value.timestamp != null) return false;
        return parameter != null ? parameter.equals(value.parameter) : value.parameter == null;
    }

    @Override
    public int hashCode() {
        // The timestamp is omitted, which stays consistent with equals because equal values still
        // hash alike. For example, with both fields null the result is 31 * 0 + 0 = 0.
        int result = referencedId != null ? referencedId.hashCode() : 0;
        result = 31 * result + (parameter != null ? parameter.hashCode() : 0);
        return result;
    }
}
