package ch.evvarix.nfcapp.persistence;

import ch.evvarix.nfcapp.cloud.CloudRequest;
import ch.evvarix.nfcapp.cloud.DeviceCloudRequest;
import ch.evvarix.nfcapp.cloud.impl.CloudUser;

import o3.a_2;

public final class CloudPropertyDefinitions {

    private CloudPropertyDefinitions() {
        // hide constructor
    }

    public static class ConfigurationIdColumn extends a_2<DeviceCloudRequest> {
        public ConfigurationIdColumn(Class<DeviceCloudRequest> table) {
            super(table);
        }

        @Override
        public void c() {
            d(l3.c_2.TEXT, "configurationId");
        }
    }

    public static class CorrelationIdColumn extends a_2<DeviceCloudRequest> {
        public CorrelationIdColumn(Class<DeviceCloudRequest> table) {
            super(table);
        }

        @Override
        public void c() {
            d(l3.c_2.TEXT, "correlationId");
        }
    }

    public static class RequestCorrelationIdColumn extends a_2<CloudRequest> {
        public RequestCorrelationIdColumn(Class<CloudRequest> table) {
            super(table);
        }

        @Override
        public void c() {
            d(l3.c_2.TEXT, "correlationId");
        }
    }

    public static class ErrorMessageColumn extends a_2<DeviceCloudRequest> {
        public ErrorMessageColumn(Class<DeviceCloudRequest> table) {
            super(table);
        }

        @Override
        public void c() {
            d(l3.c_2.TEXT, "errorMessage");
        }
    }

    public static class RequestErrorMessageColumn extends a_2<CloudRequest> {
        public RequestErrorMessageColumn(Class<CloudRequest> table) {
            super(table);
        }

        @Override
        public void c() {
            d(l3.c_2.TEXT, "errorMessage");
        }
    }

    public static class RequestRetryColumns extends a_2<CloudRequest> {
        public RequestRetryColumns(Class<CloudRequest> table) {
            super(table);
        }

        @Override
        public void c() {
            d(l3.c_2.INTEGER, "httpErrorCode");
            d(l3.c_2.INTEGER, "retryCount");
            d(l3.c_2.INTEGER, "sendTimestamp");
        }
    }

    public static class ResponseRetryColumns extends a_2<DeviceCloudRequest> {
        public ResponseRetryColumns(Class<DeviceCloudRequest> table) {
            super(table);
        }

        @Override
        public void c() {
            d(l3.c_2.INTEGER, "httpErrorCode");
            d(l3.c_2.INTEGER, "retryCount");
            d(l3.c_2.INTEGER, "sendTimestamp");
        }
    }

    public static class AccountActivatedColumn extends a_2<CloudUser> {
        public AccountActivatedColumn(Class<CloudUser> table) {
            super(table);
        }

        @Override
        public void c() {
            d(l3.c_2.INTEGER, "isAccountActivated");
        }
    }

    public static class RolesColumn extends a_2<CloudUser> {
        public RolesColumn(Class<CloudUser> table) {
            super(table);
        }

        @Override
        public void c() {
            d(l3.c_2.TEXT, "roles");
        }
    }

    public static class RefreshTokenColumn extends a_2<CloudUser> {
        public RefreshTokenColumn(Class<CloudUser> table) {
            super(table);
        }

        @Override
        public void c() {
            d(l3.c_2.TEXT, "refreshToken");
        }
    }
}
