/*
 * A string pair as a Jackson bean. The no-argument constructor lets Jackson create it, and the
 * two-argument one builds pairs in code. Equality and hash both cover key and value, each of which
 * may be null.
 */
package ch.evvarix.cloud.sitemodel.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A key and its value, both strings: attributes of nodes, devices and types, configuration
 * parameters and the parameter of a dynamic value.
 */
public class KeyValue {
    private String key;
    private String value;

    public KeyValue() {
    }

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @JsonProperty("key")
    public String getKey() {
        return key;
    }

    @JsonProperty("value")
    public String getValue() {
        return value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        KeyValue keyValue = (KeyValue) o;
        if (key != null ? !key.equals(keyValue.key) : keyValue.key != null) return false;
        return value != null ? value.equals(keyValue.value) : keyValue.value == null;
    }

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier combination. A pair with both fields null hashes to 0;
        // ("a", null) gives 97 * 31 + 0 = 3007, since "a".hashCode() is 97.
        int result = key != null ? key.hashCode() : 0;
        result = 31 * result + (value != null ? value.hashCode() : 0);
        return result;
    }
}
