package ch.evvarix.cloud.server.clientapi.v3.to;

import java.util.Map;

/**
 * Metadata datapoints of a device (such as its location), keyed by datapoint name.
 */
public class DeviceMetadataV3 {

    private Map<String, Object> datapoints;

    public DeviceMetadataV3() {
    }

    public DeviceMetadataV3(Map<String, Object> datapoints) {
        this.datapoints = datapoints;
    }

    public Map<String, Object> getDatapoints() {
        return datapoints;
    }

    public void setDatapoints(Map<String, Object> datapoints) {
        this.datapoints = datapoints;
    }
}
