// Stand-in for DBFlow's SQLiteType (com.raizlabs.android.dbflow, not served): the column types a migration adds
// columns with.
package com.raizlabs.android.dbflow.sql;

public enum SQLiteType {
    INTEGER,
    TEXT
}
