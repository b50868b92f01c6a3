/*
 * Carries a site's id, project id, version, name and creation details as a Jackson bean with
 * annotated getters and plain setters. Equality compares all six fields. The hash combines only
 * id, project id and version, which equal objects always share.
 */
package ch.evvarix.cloud.sitemodel.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

/**
 * Identity of a site: the project it belongs to, its version and its display name.
 */
public class SiteMetadata {
    private String creationAuthor;
    /**
     * The same mutable Date is stored and returned, so changing it from outside alters this
     * object's equality.
     */
    private Date creationTimestamp;
    private String id;
    private String name;
    private String projectId;
    private String version;

    @JsonProperty("creationAuthor")
    public String getCreationAuthor() {
        return creationAuthor;
    }

    @JsonProperty("creationTimestamp")
    public Date getCreationTimestamp() {
        return creationTimestamp;
    }

    @JsonProperty("id")
    public String getId() {
        return id;
    }

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("projectId")
    public String getProjectId() {
        return projectId;
    }

    @JsonProperty("version")
    public String getVersion() {
        return version;
    }

    public void setCreationAuthor(String creationAuthor) {
        this.creationAuthor = creationAuthor;
    }

    public void setCreationTimestamp(Date creationTimestamp) {
        this.creationTimestamp = creationTimestamp;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SiteMetadata that = (SiteMetadata) o;
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (projectId != null ? !projectId.equals(that.projectId) : that.projectId != null) return false;
        if (version != null ? !version.equals(that.version) : that.version != null) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (creationTimestamp != null ? !creationTimestamp.equals(that.creationTimestamp) : that.creationTimestamp != null) return false;
        return creationAuthor != null ? creationAuthor.equals(that.creationAuthor) : that.creationAuthor == null;
    }

    @Override
    public int hashCode() {
        // Name and creation fields are not hashed, so renaming a site keeps its hash. Example:
        // with only the id set, the result is 961 times id.hashCode(), since each null field adds
        // 0 after a multiply by 31.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (projectId != null ? projectId.hashCode() : 0);
        result = 31 * result + (version != null ? version.hashCode() : 0);
        return result;
    }
}
