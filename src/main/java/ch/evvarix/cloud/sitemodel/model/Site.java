/*
 * A Jackson-mapped bean that holds one site: its device model, its list of dynamic data, a format
 * version string, its metadata and its structure. The getters carry the JSON property names, and
 * the setters store whatever they are given. The dynamic data list is the only field that is
 * created lazily.
 */
package ch.evvarix.cloud.sitemodel.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class Site {
    private DeviceModel deviceModel;
    private List<DynamicData> dynamicData;
    private String formatVersion;
    private SiteMetadata siteMetadata;
    private SiteStructure siteStructure;

    @JsonProperty("deviceModel")
    public DeviceModel getDeviceModel() {
        return deviceModel;
    }

    @JsonProperty("dynamicData")
    public List<DynamicData> getDynamicData() {
        // A missing list is replaced by a new empty one, so this getter never returns null. The
        // list it returns is the stored one, so adding to it changes this Site.
        if (dynamicData == null) {
            dynamicData = new ArrayList<DynamicData>();
        }
        return dynamicData;
    }

    @JsonProperty("formatVersion")
    public String getFormatVersion() {
        return formatVersion;
    }

    @JsonProperty("siteMetadata")
    public SiteMetadata getSiteMetadata() {
        return siteMetadata;
    }

    @JsonProperty("siteStructure")
    public SiteStructure getSiteStructure() {
        return siteStructure;
    }

    public void setDeviceModel(DeviceModel deviceModel) {
        this.deviceModel = deviceModel;
    }

    /**
     * The list is stored as given. Passing null makes the next getDynamicData call install a fresh
     * empty list.
     */
    public void setDynamicData(List<DynamicData> dynamicData) {
        this.dynamicData = dynamicData;
    }

    public void setFormatVersion(String formatVersion) {
        this.formatVersion = formatVersion;
    }

    public void setSiteMetadata(SiteMetadata siteMetadata) {
        this.siteMetadata = siteMetadata;
    }

    public void setSiteStructure(SiteStructure siteStructure) {
        this.siteStructure = siteStructure;
    }
}
