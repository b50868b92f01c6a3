/*
 * Identifies a stored part of a site by its own id, its site id and the model id it refers to,
 * plus a last-modified time. Jackson maps it through the annotated getters. Equality compares all
 * four fields.
 */
package ch.evvarix.cloud.sitemodel.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

/**
 * Identifies a part of a site (structure, device model or dynamic data). Dynamic data names the
 * part it belongs to through modelId.
 */
public class Metadata {
    private String id;
    /**
     * The setter and getter pass the same mutable Date reference, so changing that Date outside
     * this object also changes the result of equals.
     */
    private Date lastModified;
    private String modelId;
    private String siteId;

    @JsonProperty("id")
    public String getId() {
        return id;
    }

    @JsonProperty("lastModified")
    public Date getLastModified() {
        return lastModified;
    }

    @JsonProperty("modelId")
    public String getModelId() {
        return modelId;
    }

    @JsonProperty("siteId")
    public String getSiteId() {
        return siteId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Metadata that = (Metadata) o;
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (lastModified != null ? !lastModified.equals(that.lastModified) : that.lastModified != null) return false;
        if (modelId != null ? !modelId.equals(that.modelId) : that.modelId != null) return false;
        return siteId != null ? siteId.equals(that.siteId) : that.siteId == null;
    }

    @Override
    public int hashCode() {
        // The hash leaves out lastModified, so entries that differ only in time hash alike. This
        // still agrees with equals, because equal objects share all three hashed fields.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (modelId != null ? modelId.hashCode() : 0);
        result = 31 * result + (siteId != null ? siteId.hashCode() : 0);
        return result;
    }
}
