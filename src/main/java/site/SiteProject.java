package site;

import ch.evvarix.cloud.sitemodel.SiteException;
import ch.evvarix.cloud.sitemodel.model.Device;
import ch.evvarix.cloud.sitemodel.model.DeviceConfiguration;
import ch.evvarix.cloud.sitemodel.model.KeyValue;
import ch.evvarix.cloud.sitemodel.model.Node;
import ch.evvarix.cloud.sitemodel.model.NodeType;
import ch.evvarix.cloud.sitemodel.model.Site;
import ch.evvarix.vavap.sitemodelV2.VAVAPSiteAccessor;
import ch.evvarix.vavap.sitemodelV2.model.state.CommissioningState;
import ch.evvarix.vavap.sitemodelV2.model.state.DownloadState;
import ch.evvarix.vavap.sitemodelV2.model.state.OEMState;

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

    /** Same as {@link #getProjectId()}: the project a cloud request is made for. */
    public String getProductNumber() {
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

    /** Same as {@link #getVersion()}: the project version a cloud request is made for. */
    public String getSerialNumber() {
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

    /** The node of the site with this id, or null. */
    public Node getNode(String nodeId) {
        return siteModel.getNodeWithId(nodeId);
    }

    public DeviceConfiguration getDeviceConfiguration(Device device) {
        return siteModel.getDeviceConfigurationForDevice(device.getId());
    }

    /** Same as {@link #getDeviceConfiguration(Device)}. */
    public DeviceConfiguration getConfigurationForDevice(Device device) {
        return getDeviceConfiguration(device);
    }

    public CommissioningState getCommissioningState(Device device) {
        return siteModel.getCommissioningStateForDevice(device);
    }

    public void setCommissioningState(Device device, CommissioningState state) {
        try {
            siteModel.setCommissioningStateForDevice(device, state);
        } catch (SiteException e) {
            throw new IllegalStateException(e);
        }
    }

    public DownloadState getDownloadState(Device device) {
        return siteModel.getDownloadStateForDevice(device);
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

    public OEMState getOemState(Device device) {
        return siteModel.getOEMStateForDevice(device);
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

    @Override
    public String toString() {
        return "SiteProject{" + projectId + ", " + name + ", " + version + "}";
    }
}
