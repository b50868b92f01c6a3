/*
 * Carries the four values that tie a site device id to a cc device id and a serial, with a Long
 * timestamp, as a Serializable bean. The no-arg constructor and setters let a binder fill it field
 * by field, while the four-argument constructor sets everything at once.
 */
package ch.evvarix.vavap.vavapapi.v1.api.to.device.update;

import java.io.Serializable;

public class AssignDeviceDataV1 implements Serializable {

    private String siteDeviceId;
    private String ccDeviceId;
    private String serial;
    /**
     * Boxed, so it stays null when the sender leaves it out.
     */
    private Long timestamp;

    public AssignDeviceDataV1(String siteDeviceId, String ccDeviceId, String serial, Long timeStamp) {
        this.siteDeviceId = siteDeviceId;
        this.ccDeviceId = ccDeviceId;
        this.serial = serial;
        this.timestamp = timeStamp;
    }

    public AssignDeviceDataV1() {
    }

    public String getCcDeviceId() {
        return ccDeviceId;
    }

    public String getSerial() {
        return serial;
    }

    public String getSiteDeviceId() {
        return siteDeviceId;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setCcDeviceId(String ccDeviceId) {
        this.ccDeviceId = ccDeviceId;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public void setSiteDeviceId(String siteDeviceId) {
        this.siteDeviceId = siteDeviceId;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }
}
