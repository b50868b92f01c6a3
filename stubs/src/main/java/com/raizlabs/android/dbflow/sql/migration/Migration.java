// Stand-in for DBFlow's Migration (com.raizlabs.android.dbflow, not served): run by the open helper when the
// database reaches the version it is registered for: onPreMigrate, migrate on the opening database, onPostMigrate.
package com.raizlabs.android.dbflow.sql.migration;

import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public interface Migration {
    void onPreMigrate();

    void migrate(DatabaseWrapper database);

    void onPostMigrate();
}
