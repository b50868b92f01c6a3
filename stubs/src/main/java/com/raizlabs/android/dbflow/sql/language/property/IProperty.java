// Stand-in for DBFlow's IProperty (com.raizlabs.android.dbflow, not served): a column of a table, as it is written
// in a query (`name`).
package com.raizlabs.android.dbflow.sql.language.property;

public interface IProperty {
    String getQuery();
}
