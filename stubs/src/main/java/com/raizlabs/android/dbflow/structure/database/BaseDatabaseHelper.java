// Stand-in for DBFlow's BaseDatabaseHelper (com.raizlabs.android.dbflow, not served): what the open helpers do when
// a database is created (each model adapter's creation query, then the version-0 migrations) or upgraded (the
// creation queries for tables that are new, then every migration of a version after the old one, up to the new
// one, in version order: onPreMigrate, migrate, onPostMigrate).
package com.raizlabs.android.dbflow.structure.database;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.migration.Migration;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class BaseDatabaseHelper {
    private final DatabaseDefinition databaseDefinition;

    public BaseDatabaseHelper(DatabaseDefinition databaseDefinition) {
        this.databaseDefinition = databaseDefinition;
    }

    public DatabaseDefinition getDatabaseDefinition() {
        return databaseDefinition;
    }

    public void onCreate(DatabaseWrapper db) {
        executeTableCreations(db);
        executeMigrations(db, -1, 0);
    }

    public void onUpgrade(DatabaseWrapper db, int oldVersion, int newVersion) {
        executeTableCreations(db);
        executeMigrations(db, oldVersion, newVersion);
    }

    public void onOpen(DatabaseWrapper db) {
    }

    protected void executeTableCreations(DatabaseWrapper db) {
        for (ModelAdapter<?> adapter : databaseDefinition.getModelAdapters()) {
            db.execSQL(adapter.getCreationQuery());
        }
    }

    protected void executeMigrations(DatabaseWrapper db, int oldVersion, int newVersion) {
        Map<Integer, List<Migration>> byVersion = new TreeMap<>(databaseDefinition.getMigrations());
        for (Map.Entry<Integer, List<Migration>> entry : byVersion.entrySet()) {
            if (entry.getKey() > oldVersion && entry.getKey() <= newVersion) {
                for (Migration migration : entry.getValue()) {
                    migration.onPreMigrate();
                    migration.migrate(db);
                    migration.onPostMigrate();
                }
            }
        }
    }
}
