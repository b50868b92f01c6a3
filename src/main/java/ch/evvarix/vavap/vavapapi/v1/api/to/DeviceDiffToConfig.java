/*
 * Groups data point differences for one device under its id and a second device id, keyed by data
 * point id, so a later diff with the same id replaces the earlier one.
 */
package ch.evvarix.vavap.vavapapi.v1.api.to;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Represents difference between mobile application and the config store.
 */
public class DeviceDiffToConfig {

    /** The id of the project node in the site model */
    private String deviceId;

    private String ccDeviceId;
    private final Map<String, DataPointDiff> dataPointDiffs = new HashMap<>();


    public DeviceDiffToConfig() {}

    public DeviceDiffToConfig(String nodeId, String ccDeviceId) {
        this.deviceId = nodeId;
        this.ccDeviceId = ccDeviceId;
    }

    /**
     * A null argument throws when its id is read, while a diff whose id is null is stored under
     * the null key.
     */
    public void addDataPointDiff(DataPointDiff dataPointDiff) {
        dataPointDiffs.put(dataPointDiff.getDataPointId(), dataPointDiff);
    }


    public String getCcDeviceId() {
        return ccDeviceId;
    }


    /**
     * Returns a read-only view, so later additions show through it but callers cannot change the
     * map.
     */
    public Map<String, DataPointDiff> getDataPointDiffs() {
        return Collections.unmodifiableMap(dataPointDiffs);
    }


    public String getDeviceId() {
        return deviceId;
    }


    public void setCcDeviceId(String ccDeviceId) {
        this.ccDeviceId = ccDeviceId;
    }


    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

}
