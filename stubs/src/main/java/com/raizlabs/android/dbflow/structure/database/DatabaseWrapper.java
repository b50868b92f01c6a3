// Stand-in for DBFlow's DatabaseWrapper (com.raizlabs.android.dbflow, not served): the open database that
// statements and queries run on.
package com.raizlabs.android.dbflow.structure.database;

public interface DatabaseWrapper {
    void execSQL(String query);

    FlowCursor rawQuery(String query, String[] selectionArgs);

    DatabaseStatement compileStatement(String rawQuery);

    int getVersion();
}
