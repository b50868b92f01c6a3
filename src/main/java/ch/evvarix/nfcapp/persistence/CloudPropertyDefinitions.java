/*
 * Groups DBFlow schema migrations that add columns to the existing tables of three models:
 * DeviceCloudRequest, CloudRequest and CloudUser. Each nested class queues ALTER TABLE ADD COLUMN
 * statements in onPreMigrate, and DBFlow runs them against the table of the class passed to its
 * constructor. The column names must match the names the model adapters read and write, as
 * CloudUserAdapter does for isAccountActivated, roles and refreshToken. Rows that existed before a
 * migration hold NULL in the new columns.
 */
package ch.evvarix.nfcapp.persistence;

import ch.evvarix.nfcapp.cloud.CloudRequest;
import ch.evvarix.nfcapp.cloud.DeviceCloudRequest;
import ch.evvarix.nfcapp.cloud.impl.CloudUser;

import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

public final class CloudPropertyDefinitions {

    /**
     * Private so the holder cannot be instantiated from outside; only its nested migrations are
     * used.
     */
    private CloudPropertyDefinitions() {
        // hide constructor
    }

    public static class ConfigurationIdColumn extends AlterTableMigration<DeviceCloudRequest> {
        public ConfigurationIdColumn(Class<DeviceCloudRequest> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            // SQLite rejects adding a column that already exists, so each migration must run at
            // most once per table.
            addColumn(SQLiteType.TEXT, "configurationId");
        }
    }

    public static class CorrelationIdColumn extends AlterTableMigration<DeviceCloudRequest> {
        public CorrelationIdColumn(Class<DeviceCloudRequest> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            // RequestCorrelationIdColumn adds the same correlationId column separately to
            // CloudRequest; each migration touches only its own table.
            addColumn(SQLiteType.TEXT, "correlationId");
        }
    }

    public static class RequestCorrelationIdColumn extends AlterTableMigration<CloudRequest> {
        public RequestCorrelationIdColumn(Class<CloudRequest> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            addColumn(SQLiteType.TEXT, "correlationId");
        }
    }

    public static class ErrorMessageColumn extends AlterTableMigration<DeviceCloudRequest> {
        public ErrorMessageColumn(Class<DeviceCloudRequest> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            addColumn(SQLiteType.TEXT, "errorMessage");
        }
    }

    public static class RequestErrorMessageColumn extends AlterTableMigration<CloudRequest> {
        public RequestErrorMessageColumn(Class<CloudRequest> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            addColumn(SQLiteType.TEXT, "errorMessage");
        }
    }

    public static class RequestRetryColumns extends AlterTableMigration<CloudRequest> {
        public RequestRetryColumns(Class<CloudRequest> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            // Three INTEGER columns in one migration; ResponseRetryColumns adds the same three to
            // DeviceCloudRequest.
            addColumn(SQLiteType.INTEGER, "httpErrorCode");
            addColumn(SQLiteType.INTEGER, "retryCount");
            addColumn(SQLiteType.INTEGER, "sendTimestamp");
        }
    }

    public static class ResponseRetryColumns extends AlterTableMigration<DeviceCloudRequest> {
        public ResponseRetryColumns(Class<DeviceCloudRequest> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            addColumn(SQLiteType.INTEGER, "httpErrorCode");
            addColumn(SQLiteType.INTEGER, "retryCount");
            addColumn(SQLiteType.INTEGER, "sendTimestamp");
        }
    }

    public static class AccountActivatedColumn extends AlterTableMigration<CloudUser> {
        public AccountActivatedColumn(Class<CloudUser> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            // Stored as INTEGER because CloudUserAdapter binds this Boolean through a
            // BooleanConverter. Existing rows get NULL, which the adapter passes to that converter
            // as null.
            addColumn(SQLiteType.INTEGER, "isAccountActivated");
        }
    }

    public static class RolesColumn extends AlterTableMigration<CloudUser> {
        public RolesColumn(Class<CloudUser> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            addColumn(SQLiteType.TEXT, "roles");
        }
    }

    public static class RefreshTokenColumn extends AlterTableMigration<CloudUser> {
        public RefreshTokenColumn(Class<CloudUser> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            addColumn(SQLiteType.TEXT, "refreshToken");
        }
    }
}
