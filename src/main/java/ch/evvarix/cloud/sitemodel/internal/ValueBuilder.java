/*
 * Builds a Value from a referenced id, a timestamp and a KeyValue parameter set through chained
 * with-methods; unset fields reach the new Value as null, and each build() call creates a separate
 * instance.
 */
package ch.evvarix.cloud.sitemodel.internal;

import ch.evvarix.cloud.sitemodel.model.KeyValue;
import ch.evvarix.cloud.sitemodel.model.Value;

import java.util.Date;

/**
 * Builder for building value objects
 *
 */
public final class ValueBuilder {
    private String referencedId;
    private Date timestamp;
    private KeyValue parameter;

    private ValueBuilder() {
    }

    public static ValueBuilder value() {
        return new ValueBuilder();
    }

    public Value build() {
    	Value value = new Value();
    	value.setReferencedId(referencedId);
    	value.setTimestamp(timestamp);
		value.setParameter(parameter);

        return value;
    }

    public ValueBuilder withParameter(KeyValue parameter) {
        this.parameter = parameter;
        return this;
    }

    public ValueBuilder withReferencedId(String referencedId) {
		this.referencedId = referencedId;
		return this;
	}

	public ValueBuilder withTimestamp(Date timestamp) {
		this.timestamp = timestamp;
		return this;
	}
}
