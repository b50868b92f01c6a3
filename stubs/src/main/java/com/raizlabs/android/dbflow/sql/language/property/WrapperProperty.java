// Stand-in for DBFlow's WrapperProperty (com.raizlabs.android.dbflow, not served): a column whose model type V is
// stored as T (here enums stored by name).
package com.raizlabs.android.dbflow.sql.language.property;

public class WrapperProperty<T, V> extends Property<V> {
    public WrapperProperty(Class<?> table, String columnName) {
        super(table, columnName);
    }
}
