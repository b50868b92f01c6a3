/*
 * Holds one record of update state for a device: an id, the device, three separate state strings
 * (commissioning, oem and download), a Long timestamp, a serial and a configuration id. Every
 * field is a plain String or a Long, so any value, null included, passes through unchecked. The
 * no-arg constructor with setters serves field-by-field binding, and the eight-argument
 * constructor fills every field at once.
 */
package ch.evvarix.vavap.vavapapi.v1.api.to.device.update;

import java.io.Serializable;

public class TriggerUpdateDataV1 implements Serializable {
    private String id;
    private String device;
    /**
     * The three states are free-form strings rather than enums, so no set of allowed values is
     * enforced here.
     */
    private String commissioningState;
    private String oemState;
    private String downloadState;
    private Long timestamp;
    private String serial;
    private String configurationId;

    public TriggerUpdateDataV1() {
    }

    /**
     * Arguments follow the field order; the Long timestamp sits between download state and serial,
     * but swapping two neighbouring String arguments, such as serial and configurationId, still
     * compiles.
     */
    public TriggerUpdateDataV1(String id, String device, String commissioningState, String oemState, String downloadState, Long timestamp, String serial, String configurationId) {
        this.id = id;
        this.device = device;
        this.commissioningState = commissioningState;
        this.oemState = oemState;
        this.downloadState = downloadState;
        this.timestamp = timestamp;
        this.serial = serial;
        this.configurationId = configurationId;
    }

    public String getCommissioningState() {
        return commissioningState;
    }

    public String getConfigurationId() {
        return configurationId;
    }

    public String getDevice() {
        return device;
    }

    public String getDownloadState() {
        return downloadState;
    }

    public String getId() {
        return id;
    }

    public String getOemState() {
        return oemState;
    }

    public String getSerial() {
        return serial;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setCommissioningState(String commissioningState) {
        this.commissioningState = commissioningState;
    }

    public void setConfigurationId(String configurationId) {
        this.configurationId = configurationId;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setDownloadState(String downloadState) {
        this.downloadState = downloadState;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOemState(String oemState) {
        this.oemState = oemState;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

}
