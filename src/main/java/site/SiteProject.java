package site;

import ch.evvarix.cloud.sitemodel.SiteException;
import ch.evvarix.cloud.sitemodel.SitePath;
import ch.evvarix.cloud.sitemodel.model.Device;
import ch.evvarix.cloud.sitemodel.model.DeviceConfiguration;
import ch.evvarix.cloud.sitemodel.model.DeviceModel;
import ch.evvarix.cloud.sitemodel.model.KeyValue;
import ch.evvarix.cloud.sitemodel.model.Node;
import ch.evvarix.cloud.sitemodel.model.NodeType;
import ch.evvarix.cloud.sitemodel.model.Site;
import ch.evvarix.vavap.sitemodelV2.VAVAPSiteAccessor;
import ch.evvarix.vavap.sitemodelV2.model.NodeStatistics;
import ch.evvarix.vavap.sitemodelV2.model.state.CommissioningState;
import ch.evvarix.vavap.sitemodelV2.model.state.DownloadState;
import ch.evvarix.vavap.sitemodelV2.model.state.OEMState;
import com.google.common.base.MoreObjects;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A project downloaded from the cloud: its id, name and version, its site and the accessor the
 * site is read and changed through. The states of devices (commissioning, download, OEM) and what
 * the cloud reported about them are kept as dynamic data of the site. Projects are equal only to
 * themselves.
 */
public class SiteProject {

    private final String projectId;
    private final String version;
    private String name;
    private Site site;
    private VAVAPSiteAccessor siteModel;

    public SiteProject(String projectId, String name, String version) {
        this.projectId = projectId;
        this.name = name;
        this.version = version;
    }

    public String getProjectId() {
        return projectId;
    }

    /** Same as {@link #getProjectId()}. */
    public String projectId() {
        return projectId;
    }

    /** Same as {@link #getProjectId()}. */
    public String getId() {
        return projectId;
    }

    public String getName() {
        return name;
    }

    public void renameProject(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public Site getSite() {
        return site;
    }

    /** Same as {@link #getSite()}. */
    public Site site() {
        return site;
    }

    /**
     * Sets the site and builds the accessor for it.
     */
    public void setSite(Site site) {
        this.site = site;
        this.siteModel = new VAVAPSiteAccessor(site);
    }

    public VAVAPSiteAccessor getSiteModel() {
        return siteModel;
    }

    /** The accessor that recomputes node states after a device changed: the site model. */
    public VAVAPSiteAccessor getStateUpdater() {
        return siteModel;
    }

    public DeviceConfiguration getDeviceConfiguration(Device device) {
        return siteModel.getDeviceConfigurationForDevice(device.getId());
    }

    /** Same as {@link #getDeviceConfiguration(Device)}. */
    public DeviceConfiguration getConfigurationForDevice(Device device) {
        return getDeviceConfiguration(device);
    }

    /** The device's commissioning state; PENDING while none is stored (the cloud has not reported on it yet). */
    public CommissioningState getCommissioningState(Device device) {
        return MoreObjects.firstNonNull(siteModel.getCommissioningStateForDevice(device), CommissioningState.defaultState());
    }

    public void setCommissioningState(Device device, CommissioningState state) {
        try {
            siteModel.setCommissioningStateForDevice(device, state);
        } catch (SiteException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The device's download state; PENDING while none is stored. */
    public DownloadState getDownloadState(Device device) {
        return MoreObjects.firstNonNull(siteModel.getDownloadStateForDevice(device), DownloadState.defaultState());
    }

    /** Same as {@link #getDownloadState(Device)}. */
    public DownloadState getDownloadStateForDevice(Device device) {
        return getDownloadState(device);
    }

    public void setDownloadState(Device device, DownloadState state) {
        try {
            siteModel.setDownloadStateForDevice(device, state);
        } catch (SiteException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The device's OEM state; UNKNOWN while none is stored. */
    public OEMState getOemState(Device device) {
        return MoreObjects.firstNonNull(siteModel.getOEMStateForDevice(device), OEMState.defaultOEMState());
    }

    public void setOemState(Device device, OEMState state) {
        try {
            siteModel.setOEMStateForDevice(device, state);
        } catch (SiteException e) {
            throw new IllegalStateException(e);
        }
    }

    /** When the device was last reached (written or reported by the cloud), or null. */
    public Date getLastContactDate(Device device) {
        return siteModel.getLastAccessTimestamp(device);
    }

    /** Records when the device was last reached, in milliseconds since the epoch; null records nothing. */
    public void setLastUpdate(Device device, Long timestamp) {
        if (timestamp == null) {
            return;
        }
        try {
            siteModel.setLastAccessTimestamp(device, new Date(timestamp));
        } catch (SiteException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Same as {@link #setLastUpdate(Device, Long)}. */
    public void setLastContactDate(Device device, Long timestamp) {
        setLastUpdate(device, timestamp);
    }

    /** Same as {@link #setLastUpdate(Device, Long)}. */
    public void setLastWriteTime(Device device, Long timestamp) {
        setLastUpdate(device, timestamp);
    }

    /** Records when the device was assigned, in milliseconds since the epoch; null records nothing. */
    public void setUpdateTimestamp(Device device, Long timestamp) {
        if (timestamp == null) {
            return;
        }
        try {
            siteModel.setAssignedDeviceTimestamp(device, new Date(timestamp));
        } catch (SiteException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The cloud's id of the physical device assigned to this site device; null removes it. */
    public void setCcDeviceId(Device device, String ccDeviceId) {
        try {
            siteModel.setAssignedDevice(device, ccDeviceId);
        } catch (SiteException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The serial number of the physical device assigned to this site device; null removes it. */
    public void setSerial(Device device, String serial) {
        try {
            siteModel.setAssignedSerial(device, serial);
        } catch (SiteException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Same as {@link #setSerial(Device, String)}. */
    public void setSerialNumber(Device device, String serial) {
        setSerial(device, serial);
    }

    /**
     * The ZoneEase settings of the project: the attributes of its site node, by key, or null
     * when the site has no site node.
     */
    public Map<String, String> getZoneEaseSettings() {
        List<Node> siteNodes = siteModel.getNodesOfType(NodeType.SITE);
        if (siteNodes.isEmpty()) {
            return null;
        }
        Map<String, String> settings = new LinkedHashMap<>();
        List<KeyValue> attributes = siteNodes.get(0).getNodeAttributes();
        if (attributes != null) {
            for (KeyValue attribute : attributes) {
                settings.put(attribute.getKey(), attribute.getValue());
            }
        }
        return settings;
    }

    /**
     * The data profile the project's devices are planned with, in the cloud form "id:version": the
     * profile of the first device type of the site, or null when the site has none.
     */
    public String getRawProfileId() {
        DeviceModel deviceModel = site == null ? null : site.getDeviceModel();
        if (deviceModel == null || deviceModel.getDeviceTypes() == null || deviceModel.getDeviceTypes().isEmpty()) {
            return null;
        }
        return deviceModel.getDeviceTypes().get(0).getDataprofile();
    }

    /** Same as {@link #getRawProfileId()}. */
    public String getProfileId() {
        return getRawProfileId();
    }

    /** The commissioning state of the whole project, aggregated over all its devices; null when it has none. */
    public CommissioningState getStatus() {
        return siteModel.getCommissioningStateForStatistics(siteModel.getCommissioningStatisticsForSite());
    }

    public NodeStatistics<CommissioningState> getCommissioningStatistics() {
        return siteModel.getCommissioningStatisticsForSite();
    }

    public NodeStatistics<DownloadState> getDownloadStatistics() {
        return siteModel.getDownloadStatisticsForSite();
    }

    public NodeStatistics<CommissioningState> getDeviceCommissioningStatistics(Device device) {
        return siteModel.getCommissioningStatisticsForDevice(device);
    }

    public NodeStatistics<DownloadState> getDeviceDownloadStatistics(Device device) {
        return siteModel.getDownloadStatisticsForDevice(device);
    }

    /** The commissioning state of the device, or null when none is stored. */
    public CommissioningState getDeviceState(Device device) {
        return siteModel.getCommissioningStateForDevice(device);
    }

    public NodeStatistics<CommissioningState> getNodeCommissioningStatistics(Node node) {
        return siteModel.getCommissioningStatisticsForNode(node);
    }

    public NodeStatistics<DownloadState> getNodeDownloadStatistics(Node node) {
        return siteModel.getDownloadStatisticsForNode(node);
    }

    /** The commissioning state stored for the node, or null when none is stored. */
    public CommissioningState getNodeState(Node node) {
        return siteModel.getCommissioningStateForNode(node);
    }

    /** The device of the site with this id, or null. */
    public Device getDevice(String deviceId) {
        return siteModel.getDeviceWithId(deviceId);
    }

    /** The devices installed at the node. */
    public List<Device> getDevices(Node node) {
        return siteModel.getInstalledDevicesFor(node.getId());
    }

    /** The path to the root of the site, where browsing the project starts. */
    public SitePath getSitePath() {
        return new SitePath(projectId);
    }

    /** One path for each top-level node of the site structure. */
    public List<SitePath> getSitePaths() {
        List<SitePath> paths = new ArrayList<>();
        for (Node node : site.getSiteStructure().getChildren()) {
            paths.add(getSitePath().append(node));
        }
        return paths;
    }

    /** Same as {@link #setCcDeviceId(Device, String)}: the physical device assigned to this site device. */
    public void setDeviceData(Device device, String ccDeviceId) {
        setCcDeviceId(device, ccDeviceId);
    }

    /** Same as {@link #setSerial(Device, String)}: the serial number of the assigned physical device. */
    public void setDeviceMetadata(Device device, String serial) {
        setSerial(device, serial);
    }

    @Override
    public String toString() {
        return "SiteProject{" + projectId + ", " + name + ", " + version + "}";
    }
}
