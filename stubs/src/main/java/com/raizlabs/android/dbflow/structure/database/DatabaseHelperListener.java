// Stand-in for DBFlow's DatabaseHelperListener (com.raizlabs.android.dbflow, not served): told by an open helper
// when its database is opened, created or upgraded.
package com.raizlabs.android.dbflow.structure.database;

public interface DatabaseHelperListener {
    void onOpen(DatabaseWrapper database);

    void onCreate(DatabaseWrapper database);

    void onUpgrade(DatabaseWrapper database, int oldVersion, int newVersion);
}
