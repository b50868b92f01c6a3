// Stand-in for DBFlow's BaseMigration (com.raizlabs.android.dbflow, not served): a Migration with nothing to do
// before or after.
package com.raizlabs.android.dbflow.sql.migration;

public abstract class BaseMigration implements Migration {
    @Override
    public void onPreMigrate() {
    }

    @Override
    public void onPostMigrate() {
    }
}
