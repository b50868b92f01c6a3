// Stand-in for DBFlow's AndroidDatabase (com.raizlabs.android.dbflow, not served): a DatabaseWrapper over
// android.database.sqlite.SQLiteDatabase.
package com.raizlabs.android.dbflow.structure.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Passes each call straight to the SQLiteDatabase it wraps, turning cursors into FlowCursor and
 * compiled statements into AndroidDatabaseStatement; it has only these four operations and no
 * transaction calls, unlike DBFlow's AndroidDatabase.
 */
public class AndroidDatabase implements DatabaseWrapper {
    private final SQLiteDatabase database;

    public static AndroidDatabase from(SQLiteDatabase database) {
        return new AndroidDatabase(database);
    }

    AndroidDatabase(SQLiteDatabase database) {
        this.database = database;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    @Override
    public void execSQL(String query) {
        database.execSQL(query);
    }

    @Override
    public FlowCursor rawQuery(String query, String[] selectionArgs) {
        return FlowCursor.from(database.rawQuery(query, selectionArgs));
    }

    @Override
    public DatabaseStatement compileStatement(String rawQuery) {
        return AndroidDatabaseStatement.from(database.compileStatement(rawQuery));
    }

    @Override
    public int getVersion() {
        return database.getVersion();
    }
}
