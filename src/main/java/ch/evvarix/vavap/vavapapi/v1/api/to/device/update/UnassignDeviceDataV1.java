/*
 * Carries just a site device id and a Long timestamp as a Serializable bean, filled either through
 * the two-argument constructor or through the no-arg constructor and setters.
 */
package ch.evvarix.vavap.vavapapi.v1.api.to.device.update;

import java.io.Serializable;

public class UnassignDeviceDataV1 implements Serializable {

    private String siteDeviceId;
    /**
     * Null when not supplied.
     */
    private Long timestamp;

    public UnassignDeviceDataV1() {
    }

    public UnassignDeviceDataV1(String siteDeviceId, Long timestamp) {
        this.siteDeviceId = siteDeviceId;
        this.timestamp = timestamp;
    }

    public String getSiteDeviceId() {
        return siteDeviceId;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setSiteDeviceId(String siteDeviceId) {
        this.siteDeviceId = siteDeviceId;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }
}
