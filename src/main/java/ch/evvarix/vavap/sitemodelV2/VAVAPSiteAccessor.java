/*
 * Adds typed accessors for per-device and per-node dynamic values to the generic site accessor.
 * Each value is one string key/value parameter. States are written as enum names and read back by
 * upper-casing the text and calling valueOf, while timestamps are stored as epoch milliseconds in
 * text. Writing null through any of the string-based setters removes the key. Node and subtree
 * statistics come from aggregations that are given this accessor, site-wide statistics come from
 * the site's full device list, and the two update methods hand the work to a new SiteStateUpdater.
 */
package ch.evvarix.vavap.sitemodelV2;

import ch.evvarix.cloud.sitemodel.SiteAccessorImpl;
import ch.evvarix.cloud.sitemodel.SiteException;
import ch.evvarix.cloud.sitemodel.ValueNotFoundException;
import ch.evvarix.cloud.sitemodel.internal.ValueBuilder;
import ch.evvarix.cloud.sitemodel.model.Device;
import ch.evvarix.cloud.sitemodel.model.KeyValue;
import ch.evvarix.cloud.sitemodel.model.Node;
import ch.evvarix.cloud.sitemodel.model.Site;
import ch.evvarix.cloud.sitemodel.model.Value;
import ch.evvarix.vavap.sitemodelV2.model.NodeStatistics;
import ch.evvarix.vavap.sitemodelV2.model.aggregation.CommissioningStatisticsAggregation;
import ch.evvarix.vavap.sitemodelV2.model.aggregation.DownloadStatisticsAggregation;
import ch.evvarix.vavap.sitemodelV2.model.aggregation.OemStatisticsAggregation;
import ch.evvarix.vavap.sitemodelV2.model.state.CommissioningState;
import ch.evvarix.vavap.sitemodelV2.model.state.DownloadState;
import ch.evvarix.vavap.sitemodelV2.model.state.OEMState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * A VAVAP specific {@link SiteAccessorImpl} to access site specific data.
 */
public class VAVAPSiteAccessor extends SiteAccessorImpl {

    /**
     * Both constructors call initAggregations, so these aggregations are never null. They receive
     * this accessor and read states back through it.
     */
    private CommissioningStatisticsAggregation commissioningStatisticsAggregation;

    private OemStatisticsAggregation oemStatisticsAggregation;

    private DownloadStatisticsAggregation downloadStatisticsAggregation;


    public VAVAPSiteAccessor() {
        initAggregations();
    }

    public VAVAPSiteAccessor(Site site) {
        super(site);
        initAggregations();
    }

    /**
     * The new value points at the device or node id and carries a single key/value parameter.
     */
    private Value createValue(String id, String key, String value) {
        return ValueBuilder.value().withReferencedId(id).withParameter(new KeyValue(key, value)).build();
    }
    /**
     * The stored text is parsed as epoch milliseconds, so "1000" becomes a Date one second after
     * the epoch. Text that is not a number makes Long.valueOf throw NumberFormatException.
     */
    private Date getDateValue(Value val) {
        if (val == null)
            return null;

        Long lValue = Long.valueOf(val.getParameter().getValue());
        return new Date(lValue);
    }
    /**
     * A null device yields null, and so does an attribute that is not stored.
     */
    private Value getDeviceAttribute(Device dev, String key) {
        if (dev == null)
            return null;
        return getDeviceDynamicValueFor(dev.getId(), key);
    }
    private List<Device> getDevicesOfSite() {
        return super.getSite().getDeviceModel().getDevices();
    }
    private String getStringValue(Value val) {
        if (val == null)
            return null;
        return String.valueOf(val.getParameter().getValue());
    }
    private void initAggregations() {
        this.commissioningStatisticsAggregation = new CommissioningStatisticsAggregation(this);
        this.oemStatisticsAggregation = new OemStatisticsAggregation(this);
        this.downloadStatisticsAggregation = new DownloadStatisticsAggregation(this);
    }
    /**
     * A null value deletes the key. Otherwise an existing value is reused, or a new one is
     * created. The text and a fresh timestamp are then set, and the value is added again, so every
     * write updates the timestamp.
     */
    private void setDeviceDynamicData(Device dev, String key, String value) throws SiteException {

        if (value == null) {
            super.removeDeviceDynamicDataValue(dev.getId(), key);
        } else {

            Value val = getDeviceDynamicValueFor(dev.getId(), key);
            if (val == null)
                val = createValue(dev.getId(), key, value);

            val.getParameter().setValue(value);
            val.setTimestamp(new Date());

            addDeviceDynamicData(Arrays.asList(val));
        }
    }
    /**
     * Node counterpart of setDeviceDynamicData: the same steps on site dynamic data, keyed by node
     * id.
     */
    private void setNodeDynamicData(Node node, String key, String value) throws SiteException {

        if (value == null) {
            super.removeSiteDynamicDataValue(node.getId(), key);
        } else {

            Value val = getSiteDynamicValueFor(node.getId(), key);
            if (val == null)
                val = createValue(node.getId(), key, value);

            val.getParameter().setValue(value);
            val.setTimestamp(new Date());

            addSiteDynamicData(Arrays.asList(val));
        }
    }

    /**
     * Returns null when the device is null or nothing is stored; the getters below behave the same
     * way.
     */
    public String getAssignedDevice(Device dev) {
        return getStringValue(getDeviceAttribute(dev, "assigneddevice"));
    }
    public Date getAssignedDeviceTimestamp(Device dev) {
        return getDateValue(getDeviceAttribute(dev, "assigneddevicetimestamp"));
    }
    public String getAssignedSerial(Device dev) {
        return getStringValue(getDeviceAttribute(dev, "assignedserial"));
    }

    /**
     * The stored text is upper-cased before valueOf, so a stored "abc" is looked up as the
     * constant ABC. Text that matches no constant throws IllegalArgumentException.
     */
    public CommissioningState getCommissioningStateForDevice(Device device) {

        Value stateValue = getDeviceDynamicValueFor(device.getId(), "state");
        if (stateValue == null)
            return null;

        return CommissioningState.valueOf(stateValue.getParameter().getValue().toUpperCase());
    }

    public CommissioningState getCommissioningStateForNode(Node node) {

        Value stateValue = getSiteDynamicValueFor(node.getId(), "state");
        if (stateValue == null)
            return null;

        return CommissioningState.valueOf(stateValue.getParameter().getValue().toUpperCase());
    }

    public CommissioningState getCommissioningStateForStatistics(NodeStatistics<CommissioningState> statistics) {

        return CommissioningState.getAggregatedStateForStates(statistics);
    }

    /**
     * A device without a stored state passes null to getStatisticsForState.
     */
    public NodeStatistics<CommissioningState> getCommissioningStatisticsForDevice(Device dev) {

        CommissioningState singleState = getCommissioningStateForDevice(dev);

        return CommissioningState.getStatisticsForState(singleState);
    }

    /**
     * Because of the catch, a caller always gets a statistics object, never a
     * ValueNotFoundException.
     */
    public NodeStatistics<CommissioningState> getCommissioningStatisticsForNode(Node node) {

        try {
            return this.commissioningStatisticsAggregation.calculateValueForSubtree(node);
        } catch (ValueNotFoundException e) {
            // if node is not found, return empty statistics
            return new NodeStatistics<>();
        }
    }

    /**
     * The result has one entry per input node, in the same order, and is empty for an empty input.
     * SiteStateUpdater relies on that emptiness to choose the leaf calculation.
     */
    public List<NodeStatistics<CommissioningState>> getCommissioningStatisticsForNodes(List<Node> nodes) {

        List<NodeStatistics<CommissioningState>> result = new ArrayList<>();
        for (Node node : nodes) {
            result.add(getCommissioningStatisticsForNode(node));
        }

        return result;
    }

    /**
     * Counts every device in the site's device model directly, without walking the node tree.
     */
    public NodeStatistics<CommissioningState> getCommissioningStatisticsForSite() {

        List<Device> devices = getDevicesOfSite();
        return this.commissioningStatisticsAggregation.calculateStatisticsForDevices(devices);
    }

    /**
     * Same lookup as the commissioning state, but under the key "downloadstate".
     */
    public DownloadState getDownloadStateForDevice(Device device) {

        Value stateValue = getDeviceDynamicValueFor(device.getId(), "downloadstate");
        if (stateValue == null)
            return null;

        return DownloadState.valueOf(stateValue.getParameter().getValue().toUpperCase());
    }

    public DownloadState getDownloadStateForNode(Node node) {

        Value stateValue = getSiteDynamicValueFor(node.getId(), "downloadstate");
        if (stateValue == null)
            return null;

        return DownloadState.valueOf(stateValue.getParameter().getValue().toUpperCase());
    }

    public DownloadState getDownloadStateForStatistics(NodeStatistics<DownloadState> statistics) {

        return DownloadState.getAggregatedStateForStates(statistics);
    }

    public NodeStatistics<DownloadState> getDownloadStatisticsForDevice(Device dev) {

        DownloadState singleState = getDownloadStateForDevice(dev);

        return DownloadState.getStatisticsForState(singleState);
    }

    /**
     * Same empty-statistics fallback as getCommissioningStatisticsForNode.
     */
    public NodeStatistics<DownloadState> getDownloadStatisticsForNode(Node node) {
        try {
            return this.downloadStatisticsAggregation.calculateValueForSubtree(node);
        } catch (ValueNotFoundException e) {
            // if node is not found, return empty statistics
            return new NodeStatistics<>();
        }
    }

    public List<NodeStatistics<DownloadState>> getDownloadStatisticsForNodes(List<Node> nodes) {

        List<NodeStatistics<DownloadState>> result = new ArrayList<>();
        for (Node node : nodes) {
            result.add(getDownloadStatisticsForNode(node));
        }

        return result;
    }

    public NodeStatistics<DownloadState> getDownloadStatisticsForSite() {

        List<Device> devices = getDevicesOfSite();
        return this.downloadStatisticsAggregation.calculateStatisticsForDevices(devices);
    }

    /**
     * Reads the "lastaccess" value as epoch milliseconds, which setLastAccessTimestamp writes.
     */
    public Date getLastAccessTimestamp(Device dev) {
        return getDateValue(getDeviceAttribute(dev, "lastaccess"));
    }
    public String getLastUser(Device dev) {
        return getStringValue(getDeviceAttribute(dev, "lastuser"));
    }

    /**
     * Same lookup as the commissioning state, but under the key "oemstate".
     */
    public OEMState getOEMStateForDevice(Device device) {

        Value stateValue = getDeviceDynamicValueFor(device.getId(), "oemstate");
        if (stateValue == null)
            return null;

        return OEMState.valueOf(stateValue.getParameter().getValue().toUpperCase());
    }

    public OEMState getOEMStateForNode(Node node) {

        Value stateValue = getSiteDynamicValueFor(node.getId(), "oemstate");
        if (stateValue == null)
            return null;

        return OEMState.valueOf(stateValue.getParameter().getValue().toUpperCase());
    }

    public OEMState getOEMStateForStatistics(NodeStatistics<OEMState> statistics) {

        return OEMState.getAggregatedStateForStates(statistics);
    }

    public NodeStatistics<OEMState> getOEMStatisticsForDevice(Device device) {

        OEMState singleState = getOEMStateForDevice(device);

        return OEMState.getStatisticsForState(singleState);
    }

    public NodeStatistics<OEMState> getOEMStatisticsForNode(Node node) {

        try {
            return this.oemStatisticsAggregation.calculateValueForSubtree(node);
        } catch (ValueNotFoundException e) {
            // if node is not found, return empty statistics
            return new NodeStatistics<>();
        }
    }

    public List<NodeStatistics<OEMState>> getOEMStatisticsForNodes(List<Node> nodes) {

        List<NodeStatistics<OEMState>> result = new ArrayList<>();
        for (Node node : nodes) {
            result.add(getOEMStatisticsForNode(node));
        }

        return result;
    }

    public NodeStatistics<OEMState> getOEMStatisticsForSite() {

        List<Device> devices = getDevicesOfSite();
        return this.oemStatisticsAggregation.calculateStatisticsForDevices(devices);
    }

    public void setAssignedDevice(Device dev, String newValue) throws SiteException {
        setDeviceDynamicData(dev, "assigneddevice", newValue);
    }

    /**
     * newValue must not be null, because getTime is called on it, so this setter cannot remove the
     * value the way the string setters can.
     */
    public void setAssignedDeviceTimestamp(Device dev, Date newValue) throws SiteException {
        setDeviceDynamicData(dev, "assigneddevicetimestamp", String.valueOf(newValue.getTime()));
    }

    public void setAssignedSerial(Device dev, String newValue) throws SiteException {
        setDeviceDynamicData(dev, "assignedserial", newValue);
    }

    /**
     * A null state removes the key. Otherwise the enum name is written, and the getters read it
     * back by upper-casing and valueOf.
     */
    public void setCommissioningStateForDevice(Device device, CommissioningState state) throws SiteException {
        setDeviceDynamicData(device, "state", state == null ? null : state.name());
    }

    public void setCommissioningStateForNode(Node node, CommissioningState state) throws SiteException {
        setNodeDynamicData(node, "state", state == null ? null : state.name());
    }

    public void setDownloadStateForDevice(Device device, DownloadState state) throws SiteException {
        setDeviceDynamicData(device, "downloadstate", state == null ? null : state.name());
    }

    public void setDownloadStateForNode(Node node, DownloadState state) throws SiteException {
        setNodeDynamicData(node, "downloadstate", state == null ? null : state.name());
    }

    public void setLastAccessTimestamp(Device dev, Date newValue) throws SiteException {
        setDeviceDynamicData(dev, "lastaccess", String.valueOf(newValue.getTime()));
    }

    public void setLastUser(Device dev, String newValue) throws SiteException {
        setDeviceDynamicData(dev, "lastuser", newValue);
    }

    public void setOEMStateForDevice(Device device, OEMState state) throws SiteException {
        setDeviceDynamicData(device, "oemstate", state == null ? null : state.name());
    }

    public void setOEMStateForNode(Node node, OEMState state) throws SiteException {
        setNodeDynamicData(node, "oemstate", state == null ? null : state.name());
    }

    /**
     * Each call builds a new SiteStateUpdater, which creates its own set of six aggregations on
     * this accessor.
     */
    public void updateAllStates() {
        SiteStateUpdater updater = new SiteStateUpdater(this);
        updater.updatedAll();
    }

    /**
     * Throws SiteException when the path to the device's node cannot be found.
     */
    public void updateStatesTriggeredBy(Device changedDevice) throws SiteException {

        SiteStateUpdater updater = new SiteStateUpdater(this);
        updater.updatedDevice(changedDevice);
    }
}
