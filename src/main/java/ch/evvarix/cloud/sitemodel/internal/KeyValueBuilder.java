/*
 * Builds a KeyValue from a key and a value set through withKey and withValue; either one left
 * unset reaches the KeyValue as null, and each build() call returns a new KeyValue.
 */
package ch.evvarix.cloud.sitemodel.internal;

import ch.evvarix.cloud.sitemodel.model.KeyValue;

/**
 * The Builder is used for createing KeyValue objects
 *
 */
public final class KeyValueBuilder {
    private String key;
    private String value;

    private KeyValueBuilder() {
    }

    public static KeyValueBuilder keyValue() {
        return new KeyValueBuilder();
    }

    public KeyValue build() {
    	KeyValue kvPair = new KeyValue();
    	kvPair.setKey(key);
    	kvPair.setValue(value);

    	return kvPair;
    }

    public KeyValueBuilder withKey(String key) {
		this.key = key;
		return this;
	}

	public KeyValueBuilder withValue(String value) {
		this.value = value;
		return this;
	}
}
