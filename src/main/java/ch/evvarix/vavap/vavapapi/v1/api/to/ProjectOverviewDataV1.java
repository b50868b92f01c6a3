/*
 * Carries summary fields for one project: ids, name, timestamps, device count, four state strings,
 * permissions and three statistics maps of counts. It has only the implicit no-argument
 * constructor, so fields are filled through setters; boxed fields stay null until set while the
 * collections start out empty. Getters hand back the stored references without copying.
 */
package ch.evvarix.vavap.vavapapi.v1.api.to;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * Contains short info about a project.
 */
public class ProjectOverviewDataV1 {

    private String id;
    private String displayName;
    /**
     * Boxed Long, so null means the timestamp was never set, which is distinct from zero.
     */
    private Long siteModificationTimestamp;
    private Long dynamicDataModificationTimestamp;
    private Integer devices;

    /**
     * The four states are kept as plain strings, so nothing here checks them against a fixed set
     * of values.
     */
    private String siteState;
    private String projectState;
    private String oemState;
    private String downloadState;

    private Long creationTimestamp;
    /**
     * Primitive boolean, so it reads false when never set, unlike the boxed fields.
     */
    @Deprecated
    private boolean hasFile;

    // Permissions for the viewer
    private Set<String> permissions = Collections.emptySet();
    /**
     * Starts as an immutable empty map, as do the other statistics maps and permissions; putting
     * into the default throws UnsupportedOperationException, so replace it through the setter
     * instead.
     */
    private Map<String, Integer> commissioningStatistics = Collections.emptyMap();
    private Map<String, Integer> downloadStatistics = Collections.emptyMap();
    private Map<String, Integer> oemStatistics = Collections.emptyMap();

    // Optional
    private Boolean deviceLock;

    public Map<String, Integer> getCommissioningStatistics() {
        return commissioningStatistics;
    }


    public Long getCreationTimestamp() {
        return creationTimestamp;
    }


    /**
     * Returns null when the lock was never set, so callers unboxing it must check first.
     */
    public Boolean getDeviceLock() {
        return deviceLock;
    }


    public Integer getDevices() {
        return devices;
    }


    public String getDisplayName() {
        return displayName;
    }


    public String getDownloadState() {
        return downloadState;
    }


    public Map<String, Integer> getDownloadStatistics() {
        return downloadStatistics;
    }


    public Long getDynamicDataModificationTimestamp() {
        return dynamicDataModificationTimestamp;
    }


    public String getId() {
        return id;
    }


    public String getOemState() {
        return oemState;
    }


    public Map<String, Integer> getOemStatistics() {
        return oemStatistics;
    }


    public Set<String> getPermissions() {
        return permissions;
    }


    public String getProjectState() {
        return projectState;
    }


    public Long getSiteModificationTimestamp() {
        return siteModificationTimestamp;
    }


    public String getSiteState() {
        return siteState;
    }


    @Deprecated
    public boolean isHasFile() {
        return hasFile;
    }


    /**
     * Replaces the map as given; passing null drops the empty default and the getter then returns
     * null.
     */
    public void setCommissioningStatistics(Map<String, Integer> commissioningStatistics) {
        this.commissioningStatistics = commissioningStatistics;
    }


    public void setCreationTimestamp(Long creationTimestamp) {
        this.creationTimestamp = creationTimestamp;
    }


    public void setDeviceLock(Boolean deviceLock) {
        this.deviceLock = deviceLock;
    }


    public void setDevices(Integer devices) {
        this.devices = devices;
    }


    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }


    public void setDownloadState(String downloadState) {
        this.downloadState = downloadState;
    }


    public void setDownloadStatistics(Map<String, Integer> downloadStatistics) {
        this.downloadStatistics = downloadStatistics;
    }


    public void setDynamicDataModificationTimestamp(Long dynamicDataModificationTimestamp) {
        this.dynamicDataModificationTimestamp = dynamicDataModificationTimestamp;
    }


    @Deprecated
    public void setHasFile(boolean hasFile) {
        this.hasFile = hasFile;
    }


    public void setId(String id) {
        this.id = id;
    }


    public void setOemState(String oemState) {
        this.oemState = oemState;
    }


    public void setOemStatistics(Map<String, Integer> oemStatistics) {
        this.oemStatistics = oemStatistics;
    }


    /**
     * Stores the caller's set directly; passing null removes the empty default.
     */
    public void setPermissions(Set<String> permissions) {
        this.permissions = permissions;
    }


    public void setProjectState(String projectState) {
        this.projectState = projectState;
    }


    public void setSiteModificationTimestamp(Long siteModificationTimestamp) {
        this.siteModificationTimestamp = siteModificationTimestamp;
    }


    public void setSiteState(String siteState) {
        this.siteState = siteState;
    }

}
