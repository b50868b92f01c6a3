/*
 * Wraps a Site and keeps in-memory indexes beside it: devices and configurations by id, devices
 * per node they are installed at or act on, and dynamic values per referenced id and parameter
 * key, plus caches for device types and the node tree. The constructor fills in missing site
 * metadata, structure and device model, then builds the indexes from the site's existing content.
 * The mutating methods update both the Site's lists and the matching index, so the two stay
 * consistent only while the site is changed through this class. Dynamic data is split by model id:
 * a DynamicData whose model id equals the device model's metadata id holds device values, and one
 * equal to the site structure's metadata id holds node values.
 */
package ch.evvarix.cloud.sitemodel;

import ch.evvarix.cloud.sitemodel.api.SiteAccessor;
import ch.evvarix.cloud.sitemodel.internal.DeviceTypeCache;
import ch.evvarix.cloud.sitemodel.internal.IdGenerator;
import ch.evvarix.cloud.sitemodel.internal.MetadataBuilder;
import ch.evvarix.cloud.sitemodel.internal.SiteMetadataBuilder;
import ch.evvarix.cloud.sitemodel.internal.SiteStructureCache;
import ch.evvarix.cloud.sitemodel.model.Device;
import ch.evvarix.cloud.sitemodel.model.DeviceConfiguration;
import ch.evvarix.cloud.sitemodel.model.DeviceModel;
import ch.evvarix.cloud.sitemodel.model.DeviceType;
import ch.evvarix.cloud.sitemodel.model.DynamicData;
import ch.evvarix.cloud.sitemodel.model.Metadata;
import ch.evvarix.cloud.sitemodel.model.Node;
import ch.evvarix.cloud.sitemodel.model.NodeType;
import ch.evvarix.cloud.sitemodel.model.Site;
import ch.evvarix.cloud.sitemodel.model.SiteMetadata;
import ch.evvarix.cloud.sitemodel.model.SiteStructure;
import ch.evvarix.cloud.sitemodel.model.Value;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

/**
 * Configuration must exist before a device can reference it, and a device type must exist before a
 * configuration can reference it, so content is added in the order types, configurations, devices.
 */
public class SiteAccessorImpl implements SiteAccessor {

    /**
     * Shared with callers through getSite; edits made directly on it bypass the indexes below.
     */
    private final Site site;
    /**
     * Built last in the constructor, after the device model is guaranteed to exist.
     */
    private final DeviceTypeCache deviceTypeCache;
    /**
     * Answers node lookups by id, by type and as paths; addNode, addRootNode and
     * removeNodeFromSite keep it in step with the tree.
     */
    private final SiteStructureCache siteStructureCache;

    /**
     * Node id to the devices whose installedAtNodeId is that node; a device appears under at most
     * one key through installDeviceAt.
     */
    private Map<String, Set<Device>> nodeIdToDevicesInstalledMap;
    /**
     * Node id to the devices whose actsOnNodeId list contains that node; one device can appear
     * under many keys.
     */
    private Map<String, Set<Device>> nodeIdToDevicesActedOnMap;
    /**
     * Node id to parameter key to value, mirroring the values of the site structure's DynamicData.
     */
    private Map<String, Map<String, Value>> nodeIdToDynamicValues;

    /**
     * Device id to parameter key to value, mirroring the values of the device model's DynamicData.
     */
    private Map<String, Map<String, Value>> deviceIdToDynamicValues;
    private Map<String, DeviceConfiguration> deviceConfigurationMap;
    private Map<String, Device> deviceMap;

    public SiteAccessorImpl() {
        this(new Site());
    }

    /**
     * Site metadata is set first because the structure and device model initializers create
     * DynamicData entries that read the site id from site.getSiteMetadata(); without it those
     * calls would fail on a fresh Site.
     */
    public SiteAccessorImpl(Site site) {
        this.site = site;

        // make sure site metadata is initialized
        site.setSiteMetadata(getOrInitSiteMetadata());
        // make sure site structure metadata is initialized
        site.setSiteStructure(getOrInitializeSiteStructure());
        // make sure device model metadata is initialized
        site.setDeviceModel(getOrInitializeDeviceModel());

        // init site model structure and metadata
        this.siteStructureCache = new SiteStructureCache(site.getSiteStructure(),
                site.getSiteMetadata() != null ? site.getSiteMetadata().getProjectId() : null);

        // make sure format version is set
        if (site.getFormatVersion() == null) {
            // An existing format version is kept as is; only a missing one gets the build version.
            site.setFormatVersion(SiteModelVersion.BUILD_VERSION);
        }

        // make sure the device id maps are initialized
        createDeviceIdMaps(site.getDeviceModel());

        // make sure the dynamic data maps are initialized
        nodeIdToDynamicValues = new HashMap<>();
        // Both maps start empty so the lookup methods work even when the site has no matching
        // dynamic data.
        deviceIdToDynamicValues = new HashMap<>();
        if (site.getDynamicData() != null) {
            for (DynamicData dd : site.getDynamicData()) {
                String dataModelId = dd.getMetadata().getModelId();
                if (dataModelId == null) {
                    // dynamic data without model id is skipped
                } else {
                    // The device model and site structure were guaranteed above, so their metadata
                    // ids are available for this comparison.
                    if (dataModelId.equals(site.getDeviceModel().getMetadata().getId())) {
                        deviceIdToDynamicValues = createDynamicValueMaps(dd);

                    } else if (dataModelId.equals(site.getSiteStructure().getMetadata().getId())) {
                        nodeIdToDynamicValues = createDynamicValueMaps(dd);
                    }
                }
            }
        }

        // Created after getOrInitializeDeviceModel has run, so the cache never sees a null device
        // model.
        this.deviceTypeCache = new DeviceTypeCache(site.getDeviceModel());

    }


    /**
     * Creates the node's set on first use; a device already in the set is not added twice,
     * according to Device equality.
     */
    private void addDeviceForNodeInMap(final Device device, final String nodeId, final Map<String, Set<Device>> map) {
        Set<Device> ds = map.get(nodeId);
        if (ds == null) {
            ds = new HashSet<>();
        }
        ds.add(device);
        map.put(nodeId, ds);
    }

    /**
     * For each value, a value with the same referenced id and parameter key is replaced in both
     * the DynamicData list and the index. For example, two values for device d1 with key temp in
     * one call leave only the second in the list and in the map.
     */
    private void addOrReplaceDynamicData(String modelId, Map<String, Map<String, Value>> nodeOrDeviceIdToDynamicValues, List<Value> values) {

        for (Value value : values) {
            Map<String, Value> mapDynamicValues = nodeOrDeviceIdToDynamicValues.get(value.getReferencedId());
            if (mapDynamicValues == null) {
                mapDynamicValues = new HashMap<>();
                nodeOrDeviceIdToDynamicValues.put(value.getReferencedId(), mapDynamicValues);
            }

            Value existing = mapDynamicValues.get(value.getParameter().getKey());

            // Creates and registers a DynamicData for the model id if the site has none yet.
            DynamicData dd = getOrInitializeDynamicData(modelId);

            if (existing != null) {
                // Removes the old value from the persisted list so the list never holds two values
                // for the same id and key.
                dd.getValues().remove(existing);
            }

            dd.getValues().add(value);
            mapDynamicValues.put(value.getParameter().getKey(), value);
        }

    }

    /**
     * Replaces all four maps, so a null device model leaves them empty rather than stale.
     */
    private void createDeviceIdMaps(DeviceModel deviceModel) {
        this.nodeIdToDevicesInstalledMap = new HashMap<>();
        this.nodeIdToDevicesActedOnMap = new HashMap<>();
        this.deviceConfigurationMap = new HashMap<>();
        this.deviceMap = new HashMap<>();
        if (deviceModel != null) {
            for (Device device : deviceModel.getDevices()) {

                String installedAt = device.getInstalledAtNodeId();
                if (installedAt != null) {
                    addDeviceForNodeInMap(device, installedAt, nodeIdToDevicesInstalledMap);
                }

                List<String> actsOn = device.getActsOnNodeId();
                if (actsOn != null) {
                    for (String nodeId : actsOn) {
                        addDeviceForNodeInMap(device, nodeId, nodeIdToDevicesActedOnMap);
                    }
                }
            }
            for (DeviceConfiguration deviceConfiguration : deviceModel.getDeviceConfigurations()) {
                deviceConfigurationMap.put(deviceConfiguration.getId(), deviceConfiguration);
            }

            // If two devices share an id, the later one in the list is the one found by id.
            for (Device device : deviceModel.getDevices()) {
                deviceMap.put(device.getId(), device);
            }
        }
    }


    /**
     * Groups values by referenced id, then parameter key; a later value with the same pair
     * overwrites the earlier one, so values A then B for node n1 and key power leave only B. A
     * null argument gives an empty map.
     */
    private Map<String, Map<String, Value>> createDynamicValueMaps(DynamicData dynamicData) {
        Map<String, Map<String, Value>> res = new HashMap<>();
        if (dynamicData == null) {
            return res;
        }

        for (Value value : dynamicData.getValues()) {
            Map<String, Value> mapDynamicValues = res.get(value.getReferencedId());
            if (mapDynamicValues == null) {
                mapDynamicValues = new HashMap<>();
                res.put(value.getReferencedId(), mapDynamicValues);
            }
            mapDynamicValues.put(value.getParameter().getKey(), value);
        }

        return res;
    }

    /**
     * Each call yields a new random id and the current time; when the site has no metadata yet,
     * the site id comes from freshly built metadata that is not stored on the site.
     */
    private Metadata defaultMetadata() {
        SiteMetadata sysData = getOrInitSiteMetadata();
        Date now = new Date();
        String siteId = sysData.getId();

        return MetadataBuilder.metadata()
                .withSiteId(siteId)
                .withLastModified(now)
                .withId(IdGenerator.newId())
                .build();
    }

    /**
     * Linear search by model id; when nothing matches, a new entry is appended to the site, so
     * getters that call this can add to the site's dynamic data.
     */
    private DynamicData getDynamicDataForModelId(String modelId) {
        for (DynamicData dynamicData : site.getDynamicData()) {
            if (modelId.equals(dynamicData.getMetadata().getModelId())) {
                return dynamicData;
            }
        }
        return initializeDynamicDataWithModelId(modelId);
    }

    /**
     * Builds new metadata with a fresh id when absent but does not attach it; the constructor does
     * that.
     */
    private SiteMetadata getOrInitSiteMetadata() {
        SiteMetadata siteMetadata = site.getSiteMetadata();
        if (siteMetadata == null) {
            return SiteMetadataBuilder.siteMetadata().withId(IdGenerator.newId()).build();
        }
        return siteMetadata;
    }

    /**
     * A missing device model is created with empty type and configuration lists and stored on the
     * site; either way the result is the site's own model.
     */
    private DeviceModel getOrInitializeDeviceModel() {
        DeviceModel dm = site.getDeviceModel();
        if (dm == null) {
            dm = new DeviceModel();
            dm.setDeviceTypes(new ArrayList<DeviceType>());
            dm.setDeviceConfigurations(new ArrayList<DeviceConfiguration>());
            dm.setMetadata(defaultMetadata());

            site.setDeviceModel(dm);
        }

        // make sure dynamic data is initialized, too
        getDynamicDataForModelId(dm.getMetadata().getId());

        return dm;
    }

    /**
     * Same lookup as getDynamicDataForModelId, but a newly created entry gets an empty values list
     * and default metadata carrying the model id.
     */
    private DynamicData getOrInitializeDynamicData(String modelId) {
        for (DynamicData dynamicData : site.getDynamicData()) {
            if (modelId.equals(dynamicData.getMetadata().getModelId())) {
                return dynamicData;
            }
        }

        DynamicData dynamicData = new DynamicData();
        dynamicData.setValues(new ArrayList<Value>());
        Metadata metadata = defaultMetadata();
        metadata.setModelId(modelId);
        dynamicData.setMetadata(metadata);
        site.getDynamicData().add(dynamicData);
        return dynamicData;
    }


    /**
     * A missing structure is created with no root nodes and default metadata and stored on the
     * site.
     */
    private SiteStructure getOrInitializeSiteStructure() {
        SiteStructure ss = site.getSiteStructure();
        if (ss == null) {
            ss = new SiteStructure();
            ss.setChildren(new ArrayList<Node>(1));
            ss.setMetadata(defaultMetadata());

            site.setSiteStructure(ss);
        }

        // make sure dynamic data is initialized, too
        getDynamicDataForModelId(ss.getMetadata().getId());

        return ss;
    }


    /**
     * Sorts by the natural ordering of Device and returns a new list, so callers can change the
     * index while iterating it; a null set gives an immutable empty list.
     */
    private List<Device> getSortedDeviceList(Set<Device> values) {
        if (values == null) {
            return Collections.emptyList();
        }
        List<Device> res = new ArrayList<>(values);
        Collections.sort(res);
        return res;
    }


    /**
     * Reads the site id straight from the site's metadata, which the constructor has set by the
     * time this runs.
     */
    private DynamicData initializeDynamicDataWithModelId(String modelId) {
        final DynamicData dynamicData = new DynamicData();

        dynamicData.setMetadata(MetadataBuilder.metadata()
                .withId(IdGenerator.newId())
                .withLastModified(new Date())
                .withSiteId(site.getSiteMetadata().getId())
                .withModelId(modelId)
                .build());

        site.getDynamicData().add(dynamicData);
        return dynamicData;

    }


    /**
     * A node with no set is left alone; an emptied set stays in the map.
     */
    private void removeDeviceForNodeInMap(final Device device, final String nodeId, final Map<String, Set<Device>> map) {
        Set<Device> ds = map.get(nodeId);
        if (ds == null) {
            return;
        }
        ds.remove(device);

        map.put(nodeId, ds);
    }


    /**
     * The device lists are sorted copies, so clearing fields on the devices here does not disturb
     * the iteration; the devices themselves stay in the model, only their links to this node are
     * dropped.
     */
    private void removeDevicesForNodeId(String nodeId) {

        List<Device> installedAt = getInstalledDevicesFor(nodeId);
        List<Device> actedOn = getActedOnDevicesFor(nodeId);

        if (site.getDeviceModel() != null) {
            for (Device device : installedAt) {
                device.setInstalledAtNodeId(null);
            }

            for (Device device : actedOn) {
                device.getActsOnNodeId().remove(nodeId);
            }
        }

        nodeIdToDevicesInstalledMap.remove(nodeId);
        nodeIdToDevicesActedOnMap.remove(nodeId);
    }

    /**
     * With a path of ancestors ending in the node, index size-2 is the direct parent; a path of 3
     * nodes gives index 1. A path of one node gives -1, so the node is removed from the site
     * structure's root children.
     */
    private void removeNodeFromSite(String nodeId) {
        // The path is resolved through the cache, so the node must still be in the cache when this
        // runs.
        final SitePath pathToNode = getPathToNode(nodeId);
        final int siteStructureListSize = pathToNode.getPath().size() - 2;

        if (siteStructureListSize >= 0) {
            final Node parentNode = pathToNode.getPath().get(siteStructureListSize);
            parentNode.getChildren().remove(pathToNode.getLastNode());
        } else {
            site.getSiteStructure().getChildren().remove(pathToNode.getLastNode());
        }

        // The cache entry is dropped only after the tree no longer holds the node.
        siteStructureCache.removeNode(pathToNode.getLastNode());

    }

    /**
     * Removes the node's values from both the structure's DynamicData list and the node index; a
     * node without values only has its index entry removed.
     */
    private void removeSiteDynamicDataForNodeId(final String id) {

        Map<String, Value> dynamicDataValuesMap = this.getSiteDynamicDataValuesFor(id);
        DynamicData dynamicData = this.getSiteDynamicData();

        if (dynamicData != null && dynamicDataValuesMap != null) {
            for (Value value : dynamicDataValuesMap.values()) {
                dynamicData.getValues().remove(value);
            }
        }
        this.nodeIdToDynamicValues.remove(id);
    }

    /**
     * Throws for a null device or an unknown configuration id before any change is made.
     */
    @Override
    public void addDevice(final Device d) throws SiteException {
        if (d == null) {
            throw new SiteException("Cannot add null device");
        }

        //make sure device model is initialized
        getOrInitializeDeviceModel();

        if (!deviceConfigurationMap.containsKey(d.getDeviceConfigurationId())) {
            throw new SiteException("Unknown device configuration reference: " + d.getDeviceConfigurationId());
        }

        // The device is added to the model list, the id index and the node indexes, matching what
        // createDeviceIdMaps builds at construction.
        site.getDeviceModel().getDevices().add(d);
        deviceMap.put(d.getId(), d);

        if (d.getInstalledAtNodeId() != null) {
            addDeviceForNodeInMap(d, d.getInstalledAtNodeId(), nodeIdToDevicesInstalledMap);
        }

        if (d.getActsOnNodeId() != null) {
            for (String nodeId : d.getActsOnNodeId()) {
                addDeviceForNodeInMap(d, nodeId, nodeIdToDevicesActedOnMap);
            }
        }

    }

    /**
     * Adding an equal configuration again does nothing; a different configuration under an
     * existing id throws.
     */
    @Override
    public void addDeviceConfiguration(final DeviceConfiguration c) throws SiteException {
        if (c == null) {
            throw new SiteException("Cannot add null configuration");
        }

        // make sure the device model exists
        getOrInitializeDeviceModel();

        if (!deviceTypeCache.contains(c.getDeviceTypeId())) {
            throw new SiteException("Unknown device type reference: " + c.getDeviceTypeId());
        }

        DeviceConfiguration existing = deviceConfigurationMap.get(c.getId());
        if (existing != null) {
            if (!existing.equals(c)) {
                throw new SiteException("Configuration with same id but different content already exists: "
                        + c.getId());
            }
            // else: noop
        } else {
            site.getDeviceModel().getDeviceConfigurations().add(c);
            deviceConfigurationMap.put(c.getId(), c);
        }

    }

    /**
     * Every referenced id is checked before any value is stored, so one unknown device leaves all
     * dynamic data unchanged.
     */
    @Override
    public void addDeviceDynamicData(final List<Value> c) throws SiteException {
        for (Value replace : c) {
            if (!deviceMap.containsKey(replace.getReferencedId())) {
                throw new SiteException("Referenced device does not exist: " + replace.getReferencedId());
            }
        }

        addOrReplaceDynamicData(site.getDeviceModel().getMetadata().getId(), deviceIdToDynamicValues, c);
    }

    /**
     * A type with the same id replaces the existing one in the model list and in the cache.
     */
    @Override
    public void addDeviceType(final DeviceType deviceType) {

        DeviceModel dm = getOrInitializeDeviceModel();

        DeviceType existing = deviceTypeCache.deviceTypeForId(deviceType.getId());
        if (existing != null) {
            dm.getDeviceTypes().remove(existing);
        }
        dm.getDeviceTypes().add(deviceType);
        deviceTypeCache.addDeviceType(deviceType);
    }

    /**
     * A child's node type must have a greater enum ordinal than its parent's: with a parent of
     * ordinal 1, a child of ordinal 1 is rejected and one of ordinal 2 is accepted.
     */
    @Override
    public void addNode(final Node parent, final Node toAdd) throws SiteException {

        if (toAdd.getNodeType() == null) {
            throw new SiteException("Cannot add node without type");
        }
        if (toAdd.getNodeType().ordinal() <= parent.getNodeType().ordinal()) {
            throw new SiteException("Cannot add " + toAdd.getNodeType() + " in " + parent.getNodeType());

        }

        if (toAdd.getId() == null) {
            throw new SiteException("Cannot add node with no id");
        }

        // Ids must be unique across the whole tree, not just among siblings.
        final Node existing = siteStructureCache.getNodeWithId(toAdd.getId());
        if (existing != null) {
            throw new SiteException("Node id is not unique, conflicting node: " + existing);
        }

        // The tree is changed before the cache so the cache records the node under its new parent.
        parent.addChild(toAdd);

        siteStructureCache.addNode(parent, toAdd);
    }

    /**
     * Root nodes skip the type-order check that addNode applies.
     */
    @Override
    public void addRootNode(final Node toAdd) throws SiteException {
        final SiteStructure structure = getOrInitializeSiteStructure();

        final Node existing = siteStructureCache.getNodeWithId(toAdd.getId());
        if (existing != null) {
            throw new SiteException("Node id is not unique");
        }

        structure.getChildren().add(toAdd);

        siteStructureCache.addRootNode(toAdd);
    }

    /**
     * All referenced nodes are checked before any value is stored.
     */
    @Override
    public void addSiteDynamicData(final List<Value> c) throws SiteException {
        for (Value value : c) {
            if (!siteStructureCache.containsNode(value.getReferencedId())) {
                throw new SiteException("Referenced node does not exist: " + value.getReferencedId());
            }
        }

        addOrReplaceDynamicData(site.getSiteStructure().getMetadata().getId(), nodeIdToDynamicValues, c);
    }

    /**
     * Delegates entirely to the aggregation; this accessor supplies no state to it.
     */
    @Override
    public Object applyAggregationToSubtree(final Node subTreeRoot, final NodeAggregation aggregation) {
        return aggregation.calculateValueForSubtree(subTreeRoot);
    }

    /**
     * An unknown node throws SiteException, while a null or unregistered device fails the
     * Preconditions checks with NullPointerException.
     */
    @Override
    public void deviceActsOn(String nodeId, Device device) throws SiteException {
        Node n = siteStructureCache.getNodeWithId(nodeId);
        if (n == null) {
            throw new SiteException("Node not found: " + nodeId);
        }

        Preconditions.checkNotNull(device);
        Preconditions.checkNotNull(deviceMap.get(device.getId()));

        addDeviceForNodeInMap(device, nodeId, nodeIdToDevicesActedOnMap);

        device.getActsOnNodeId().add(nodeId);

    }

    @Override
    public List<Device> getActedOnDevicesFor(String nodeId) {
        return getSortedDeviceList(nodeIdToDevicesActedOnMap.get(nodeId));
    }

    /**
     * A null id returns null without a map lookup.
     */
    @Override
    public DeviceConfiguration getDeviceConfiguration(String id) {
        if (id == null) {
            return null;
        }
        return deviceConfigurationMap.get(id);
    }

    /**
     * Returns null both when the device is unknown and when its configuration id has no entry.
     */
    @Override
    public DeviceConfiguration getDeviceConfigurationForDevice(final String deviceId) {
        final Device d = getDeviceWithId(deviceId);
        if (d == null) {
            return null;
        }
        return getDeviceConfiguration(d.getDeviceConfigurationId());
    }

    /**
     * Can add an empty DynamicData entry to the site when none exists for the device model.
     */
    @Override
    public DynamicData getDeviceDynamicData() {
        return getDynamicDataForModelId(getOrInitializeDeviceModel().getMetadata().getId());
    }

    /**
     * Returns the live inner map or null when the device has no values.
     */
    @Override
    public Map<String, Value> getDeviceDynamicDataValuesFor(String deviceId) {
        return this.deviceIdToDynamicValues.get(deviceId);
    }

    @Override
    public Value getDeviceDynamicValueFor(String deviceId, String parameterKey) {
        Map<String, Value> values = this.deviceIdToDynamicValues.get(deviceId);
        if (values == null) {
            return null;
        }
        return values.get(parameterKey);
    }

    @Override
    public DeviceType getDeviceTypeForId(final String deviceTypeId) {
        return deviceTypeCache.deviceTypeForId(deviceTypeId);
    }

    @Override
    public Device getDeviceWithId(String id) {
        if (id == null) {
            return null;
        }
        return deviceMap.get(id);
    }

    @Override
    public List<Device> getInstalledDevicesFor(String nodeId) {
        return getSortedDeviceList(nodeIdToDevicesInstalledMap.get(nodeId));
    }

    @Override
    public Node getNodeWithId(String id) {
        return siteStructureCache.getNodeWithId(id);
    }

    @Override
    public List<Node> getNodesOfType(final NodeType type) {
        return siteStructureCache.getNodesOfType(type);
    }

    @Override
    public SitePath getPathToNode(final String id) {
        return siteStructureCache.getSitePathForNode(id);
    }

    @Override
    public Site getSite() {
        return site;
    }

    /**
     * Like getDeviceDynamicData, this can add an entry to the site's dynamic data.
     */
    @Override
    public DynamicData getSiteDynamicData() {
        return getDynamicDataForModelId(getOrInitializeSiteStructure().getMetadata().getId());
    }

    @Override
    public Map<String, Value> getSiteDynamicDataValuesFor(String nodeId) {
        return this.nodeIdToDynamicValues.get(nodeId);
    }

    @Override
    public Value getSiteDynamicValueFor(String nodeId, String parameterKey) {
        Map<String, Value> values = this.nodeIdToDynamicValues.get(nodeId);
        if (values == null) {
            return null;
        }
        return values.get(parameterKey);
    }

    /**
     * Moves the device: if it is installed at n1 and this is called with n2, n1's set loses it,
     * n2's set gains it and its installedAtNodeId becomes n2.
     */
    @Override
    public void installDeviceAt(String nodeId, Device device) throws SiteException {
        Node n = siteStructureCache.getNodeWithId(nodeId);
        if (n == null) {
            throw new SiteException("Node not found: " + nodeId);
        }

        Preconditions.checkNotNull(device);
        Preconditions.checkNotNull(deviceMap.get(device.getId()));

        if (device.getInstalledAtNodeId() != null) {
            removeDeviceForNodeInMap(device, device.getInstalledAtNodeId(), nodeIdToDevicesInstalledMap);
        }
        addDeviceForNodeInMap(device, nodeId, nodeIdToDevicesInstalledMap);

        device.setInstalledAtNodeId(nodeId);

    }

    /**
     * A null id fails the check; an unknown id is a no-op.
     */
    @Override
    public void removeDevice(String deviceId) {

        Preconditions.checkNotNull(deviceId);
        if (!deviceMap.containsKey(deviceId)) {
            return;
        }

        final Device device = deviceMap.get(deviceId);
        this.deviceMap.remove(device.getId());
        site.getDeviceModel().getDevices().remove(device);
        this.deviceIdToDynamicValues.remove(device.getId());
        // The iterator pass removes every value referencing the device from the persisted list,
        // including values the index may not hold.
        final ListIterator<Value> iterator = getDeviceDynamicData().getValues().listIterator();
        while (iterator.hasNext()) {
            if (iterator.next().getReferencedId().equals(device.getId())) {
                iterator.remove();
            }
        }

        // The node indexes are cleaned from the device's own fields, which are left unchanged on
        // the removed device.
        if (device.getInstalledAtNodeId() != null) {
            removeDeviceForNodeInMap(device, device.getInstalledAtNodeId(), nodeIdToDevicesInstalledMap);
        }

        if (device.getActsOnNodeId() != null) {
            for (String nodeId : device.getActsOnNodeId()) {
                removeDeviceForNodeInMap(device, nodeId, nodeIdToDevicesActedOnMap);
            }
        }
    }

    /**
     * Removes all of the device's values from the list and the index; a device without values only
     * has its index entry removed.
     */
    @Override
    public void removeDeviceDynamicDataForDeviceId(String deviceId) {
        Map<String, Value> valueMap = getDeviceDynamicDataValuesFor(deviceId);
        DynamicData dd = getDeviceDynamicData();
        if (dd != null && valueMap != null) {
            for (Value value : valueMap.values()) {
                dd.getValues().remove(value);
            }
        }
        this.deviceIdToDynamicValues.remove(deviceId);
    }

    /**
     * Removes one parameter's value from both the persisted list and the device's inner map.
     */
    @Override
    public void removeDeviceDynamicDataValue(String deviceId, String parameterKey) {
        DynamicData dd = getDeviceDynamicData();
        if (dd != null) {
            Value v = getDeviceDynamicValueFor(deviceId, parameterKey);
            dd.getValues().remove(v);
        }
        Map<String, Value> values = this.deviceIdToDynamicValues.get(deviceId);
        if (values != null) {
            values.remove(parameterKey);
        }
    }

    /**
     * Removes depth-first: children go before their parent, each losing its dynamic values, its
     * device links and then its place in the tree and cache.
     */
    @Override
    public void removeNode(Node toRemove) {
        if (toRemove == null) {
            return;
        }
        if (toRemove.getChildren().size() > 0) {
            // Iterates over a copy because each recursive call removes the child from this node's
            // child list.
            for (Node n : new ArrayList<>(toRemove.getChildren())) {
                removeNode(n);
            }
        }
        removeSiteDynamicDataForNodeId(toRemove.getId());
        removeDevicesForNodeId(toRemove.getId());
        removeNodeFromSite(toRemove.getId());
    }

    /**
     * Node counterpart of removeDeviceDynamicDataValue, working on the structure's DynamicData and
     * the node index.
     */
    @Override
    public void removeSiteDynamicDataValue(String nodeId, String parameterKey) {
        DynamicData dd = getSiteDynamicData();
        if (dd != null) {
            Value v = getSiteDynamicValueFor(nodeId, parameterKey);
            dd.getValues().remove(v);
        }
        Map<String, Value> values = this.nodeIdToDynamicValues.get(nodeId);
        if (values != null) {
            values.remove(parameterKey);
        }
    }

}
