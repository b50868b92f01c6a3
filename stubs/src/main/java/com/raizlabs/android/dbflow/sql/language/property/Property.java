// Stand-in for DBFlow's Property (com.raizlabs.android.dbflow, not served): a table's column; eq and in make the
// conditions queries are built from (their values are bound as parameters).
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.language.Operator;

import java.util.Collection;

public class Property<T> implements IProperty {
    private final Class<?> table;
    private final String columnName;

    public Property(Class<?> table, String columnName) {
        this.table = table;
        this.columnName = columnName;
    }

    public Class<?> getTable() {
        return table;
    }

    @Override
    public String getQuery() {
        return "`" + columnName + "`";
    }

    public Operator<T> eq(T value) {
        return Operator.op(getQuery(), "=", value);
    }

    public Operator.In<T> in(Collection<T> values) {
        return new Operator.In<>(getQuery(), values);
    }

    @Override
    public String toString() {
        return getQuery();
    }
}
