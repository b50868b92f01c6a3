/*
 * Serves as the body of postDeviceApiAccessRequest and combines an app id, an Api and a Device.
 * The Api names the wanted API by name and version. The Device describes one device by its
 * identifiers, connection time, software module versions and data profile. Public no-argument
 * constructors and setters let a mapper build and fill each level; the full constructors set every
 * field in one call.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

import java.util.Date;
import java.util.Map;

/**
 * Asks the client API for access to the device API on behalf of one device.
 */
public class DeviceApiAccessRequestV3 {

    private Api api;
    private String appId;
    private Device device;

    public DeviceApiAccessRequestV3() {
    }

    /**
     * The arguments come in the order appId, api, device, which differs from the field order.
     */
    public DeviceApiAccessRequestV3(String appId, Api api, Device device) {
        this.appId = appId;
        this.api = api;
        this.device = device;
    }

    public Api getApi() {
        return api;
    }

    public String getAppId() {
        return appId;
    }

    public Device getDevice() {
        return device;
    }

    public void setApi(Api api) {
        this.api = api;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    /**
     * The API asked for, by name and version.
     */
    public static class Api {

        private String name;
        private String version;

        public Api() {
        }

        /**
         * Both parameters are strings, so swapping name and version still compiles.
         */
        public Api(String name, String version) {
            this.name = name;
            this.version = version;
        }

        public String getName() {
            return name;
        }

        public String getVersion() {
            return version;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }

    /**
     * The device the access is for.
     */
    public static class Device {

        private Date connectionTime;
        private String dataProfile;
        private String nfcId;
        private String serialNumber;
        private String sic;
        /**
         * Maps software module names to version strings.
         */
        private Map<String, String> softwareModuleVersions;

        public Device() {
        }

        /**
         * The parameter order (nfcId, sic, serialNumber, connectionTime, softwareModuleVersions,
         * dataProfile) differs from the getter order. Four of the parameters are strings, so
         * swapping two of them compiles silently.
         */
        public Device(String nfcId, String sic, String serialNumber, Date connectionTime,
                      Map<String, String> softwareModuleVersions, String dataProfile) {
            this.nfcId = nfcId;
            this.sic = sic;
            this.serialNumber = serialNumber;
            this.connectionTime = connectionTime;
            // The map is stored as passed, not copied, so later changes to it show in this
            // request.
            this.softwareModuleVersions = softwareModuleVersions;
            this.dataProfile = dataProfile;
        }

        public Date getConnectionTime() {
            return connectionTime;
        }

        public String getDataProfile() {
            return dataProfile;
        }

        public String getNfcId() {
            return nfcId;
        }

        public String getSerialNumber() {
            return serialNumber;
        }

        public String getSic() {
            return sic;
        }

        public Map<String, String> getSoftwareModuleVersions() {
            return softwareModuleVersions;
        }

        public void setConnectionTime(Date connectionTime) {
            this.connectionTime = connectionTime;
        }

        public void setDataProfile(String dataProfile) {
            this.dataProfile = dataProfile;
        }

        public void setNfcId(String nfcId) {
            this.nfcId = nfcId;
        }

        public void setSerialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
        }

        public void setSic(String sic) {
            this.sic = sic;
        }

        public void setSoftwareModuleVersions(Map<String, String> softwareModuleVersions) {
            this.softwareModuleVersions = softwareModuleVersions;
        }
    }
}
