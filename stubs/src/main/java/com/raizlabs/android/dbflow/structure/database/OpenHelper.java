// Stand-in for DBFlow's OpenHelper (com.raizlabs.android.dbflow, not served): what a DatabaseDefinition opens
// its database through (FlowSQLiteOpenHelper by default, or the one a DatabaseConfig's creator makes).
package com.raizlabs.android.dbflow.structure.database;

public interface OpenHelper {
    DatabaseWrapper getDatabase();

    void closeDB();
}
