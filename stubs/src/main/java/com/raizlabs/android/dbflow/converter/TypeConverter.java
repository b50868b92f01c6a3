// Stand-in for DBFlow's TypeConverter (com.raizlabs.android.dbflow, not served): turns a model field's value into
// the value stored in its column (getDBValue) and back (getModelValue).
package com.raizlabs.android.dbflow.converter;

public abstract class TypeConverter<DataClass, ModelClass> {
    public abstract DataClass getDBValue(ModelClass model);

    public abstract ModelClass getModelValue(DataClass data);
}
