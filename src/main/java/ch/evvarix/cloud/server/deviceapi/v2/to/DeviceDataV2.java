package ch.evvarix.cloud.server.deviceapi.v2.to;

import java.util.List;
import java.util.Map;

/**
 * Telemetry upload of one device: samples of data values, the time they were sent and the data
 * profile they follow.
 */
public class DeviceDataV2 {

    private String dataProfile;
    private List<Sample> samples;
    private long sendtime;

    public String getDataProfile() {
        return dataProfile;
    }

    public List<Sample> getSamples() {
        return samples;
    }

    public long getSendtime() {
        return sendtime;
    }

    public void setDataProfile(String dataProfile) {
        this.dataProfile = dataProfile;
    }

    public void setSamples(List<Sample> samples) {
        this.samples = samples;
    }

    public void setSendtime(long sendtime) {
        this.sendtime = sendtime;
    }

    /**
     * Data values of the device at one point in time.
     */
    public static class Sample {

        private Map<String, Object> data;
        private long timestamp;

        public Map<String, Object> getData() {
            return data;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setData(Map<String, Object> data) {
            this.data = data;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }
    }
}
