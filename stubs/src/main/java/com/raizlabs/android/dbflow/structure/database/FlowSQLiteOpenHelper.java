// Stand-in for DBFlow's FlowSQLiteOpenHelper (com.raizlabs.android.dbflow, not served): the default OpenHelper, an
// android.database.sqlite.SQLiteOpenHelper for the definition's file name and version that hands create, upgrade
// and open to BaseDatabaseHelper and to the listener, if one is given.
package com.raizlabs.android.dbflow.structure.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.FlowManager;

/**
 * Opens the definition's database file at its version through the platform SQLiteOpenHelper;
 * create, upgrade and open wrap the database and call the listener, if set, before the
 * BaseDatabaseHelper.
 */
public class FlowSQLiteOpenHelper extends SQLiteOpenHelper implements OpenHelper {
    private final BaseDatabaseHelper delegate;
    private final DatabaseHelperListener listener;

    public FlowSQLiteOpenHelper(DatabaseDefinition databaseDefinition, DatabaseHelperListener listener) {
        super(FlowManager.getContext(), databaseDefinition.getDatabaseFileName(), null,
                databaseDefinition.getDatabaseVersion());
        this.delegate = new BaseDatabaseHelper(databaseDefinition);
        this.listener = listener;
    }

    @Override
    public DatabaseWrapper getDatabase() {
        return AndroidDatabase.from(getWritableDatabase());
    }

    @Override
    public void closeDB() {
        close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        AndroidDatabase wrapper = AndroidDatabase.from(db);
        if (listener != null) {
            listener.onCreate(wrapper);
        }
        delegate.onCreate(wrapper);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AndroidDatabase wrapper = AndroidDatabase.from(db);
        if (listener != null) {
            listener.onUpgrade(wrapper, oldVersion, newVersion);
        }
        delegate.onUpgrade(wrapper, oldVersion, newVersion);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        AndroidDatabase wrapper = AndroidDatabase.from(db);
        if (listener != null) {
            listener.onOpen(wrapper);
        }
        delegate.onOpen(wrapper);
    }
}
