package ch.evvarix.cloud.server.clientapi.v3.to;

/**
 * Access to the device API for one device: its cloud id, the endpoint to call and the
 * authentication to send there.
 */
public class DeviceApiAccessV3 {

    private String apiEndpoint;
    private Authentication authentication;
    private String deviceId;

    public String getApiEndpoint() {
        return apiEndpoint;
    }

    public Authentication getAuthentication() {
        return authentication;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setApiEndpoint(String apiEndpoint) {
        this.apiEndpoint = apiEndpoint;
    }

    public void setAuthentication(Authentication authentication) {
        this.authentication = authentication;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * An authorization scheme (such as "Bearer") and its credentials.
     */
    public static class Authentication {

        private String credentials;
        private String type;

        public String getCredentials() {
            return credentials;
        }

        public String getType() {
            return type;
        }

        public void setCredentials(String credentials) {
            this.credentials = credentials;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
