package ch.evvarix.cloud.server.deviceapi.v2.to;

/**
 * The device API's description of itself.
 */
public class ApiInfoV2 {

    private String version;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
