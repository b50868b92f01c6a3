package ch.evvarix.cloud.sitemodel.api;

import ch.evvarix.cloud.sitemodel.NodeAggregation;
import ch.evvarix.cloud.sitemodel.SiteException;
import ch.evvarix.cloud.sitemodel.SitePath;
import ch.evvarix.cloud.sitemodel.model.Device;
import ch.evvarix.cloud.sitemodel.model.DeviceConfiguration;
import ch.evvarix.cloud.sitemodel.model.DeviceType;
import ch.evvarix.cloud.sitemodel.model.DynamicData;
import ch.evvarix.cloud.sitemodel.model.Node;
import ch.evvarix.cloud.sitemodel.model.NodeType;
import ch.evvarix.cloud.sitemodel.model.Site;
import ch.evvarix.cloud.sitemodel.model.Value;

import java.util.List;
import java.util.Map;

/**
 * Interface of a site accessor
 *
 */
public interface SiteAccessor {

	/**
	 * The site model that the other methods of this accessor read and change.
	 */
	Site getSite();

	/**
	 * Returns a list of all nodes with a given node type
	 * @param aNodeType
	 * @return
	 */
	List<Node> getNodesOfType(NodeType aNodeType);
	
	/**
	 * Adds a Root Node
	 * @param aNode
	 * @throws SiteException
	 */
	void addRootNode(Node aNode) throws SiteException;
	
	/**
	 * Adds a sub node to a parent
	 * @param aParentNode
	 * @param aSubNode
	 * @throws SiteException
	 */
	void addNode(Node aParentNode, Node aSubNode) throws SiteException;
	
	/**
	 * Removes the node structure behind the given node from the site model
	 * @param aNode
	 */
	void removeNode(Node aNode);
	
	/**
	 * Returns the path to a node of a given node id
	 * @param aNodeId
	 * @return a sitemodel path
	 */
	SitePath getPathToNode(String aNodeId);
	
	/**
	 * Returns a node for a given node id
	 * @param aNodeId
	 * @return a node, or null if none was found
	 */
	Node getNodeWithId(String aNodeId);

	/**
	 * Returns the requested device to a given id.
	 * @param aDeviceId
	 * @return the device, or null if not found
	 */
	Device getDeviceWithId(String aDeviceId);
	
	/**
	 * Adds the given device-entry to the site model
	 * @param aDevice
	 * @throws SiteException
	 */
    void addDevice(Device aDevice) throws SiteException;

    /**
     * Removes the given device-entry from the site model by the given device id.
     * @param aDeviceId
     */
    void removeDevice(String aDeviceId);

    /**
     * Returns a list of all devices installed at a given node id
     * @param aNodeId
     * @return a list of devices, or empty list if none were found
     */
    List<Device> getInstalledDevicesFor(String aNodeId);

    /**
     * Moves a device to a node given by an id
     * @param aNodeId
     * @param aDevice
     * @throws SiteException
     */
    void installDeviceAt(String aNodeId, Device aDevice) throws SiteException;
	
	/**
	 * Make a device act on a node given by an id
	 * @param aNodeId
	 * @param aDevice
	 * @throws SiteException
	 */
	void deviceActsOn(String aNodeId, Device aDevice) throws SiteException;

	/**
	 * Counterpart of deviceActsOn. Returns devices acting on the node, whereas
	 * getInstalledDevicesFor returns devices installed at it.
	 */
	List<Device> getActedOnDevicesFor(String nodeId);
	
	/**
	 * Adds dynamic data for the project with the given projectId
	 * @param aValueList
	 * @throws SiteException
	 */
	void addSiteDynamicData(List<Value> aValueList) throws SiteException;
	
	/**
	 * Adds for each device a dynamic data entry for the device configuration with the given deviceConfigurationId
	 * @param aValueList
	 * @throws SiteException
	 */
	void addDeviceDynamicData(List<Value> aValueList) throws SiteException;

	/**
	 * Returns the site metadata - device dynamic data for the project id of this accessor
	 * @return the device dynamic data structure, or null if not avaialble
	 */
	DynamicData getSiteDynamicData();

	/**
	 * Returns the device metadata - device dynamic data for the project id of this accessor
	 * @return the device dynamic data structure, or null if not avaialble
	 */
	DynamicData getDeviceDynamicData();

	/**
	 * Returns the device metadata - site dynamic data for a given device id
	 * @param aDeviceId
	 * @return the value, or null if no data is available
	 */
	Map<String, Value> getSiteDynamicDataValuesFor(String aDeviceId);

	/**
	 * Returns the device metadata - device dynamic data for a given device id and a key
	 * @param aDeviceId
	 * @param aKey
	 * @return the value, or null if no data is available
	 */
	Value getSiteDynamicValueFor(String aDeviceId, String aKey);

	/**
	 * Returns the device metadata - device data for a given device configuration id
	 * @param aDeviceConfigurationId
	 * @return the value, or null if no data is available
	 */
	Map<String, Value> getDeviceDynamicDataValuesFor(String aDeviceConfigurationId);

	/**
	 * Returns the device metadata - device data for a given device configuration id and a key
	 * @param aDeviceConfigurationId
	 * @param aKey
	 * @return the value, or null if no data is available
	 */
	Value getDeviceDynamicValueFor(String aDeviceConfigurationId, String aKey);

	/**
	 * Removes site metadata device dependent data for a given device id and a key
	 * @param aDeviceId
	 * @param aKey
	 */
	void removeSiteDynamicDataValue(String aDeviceId, String aKey);

	/**
	 * Removes device metadata device dependent data for a given device configuration id and a key
	 * @param aDeviceConfigurationId
	 * @param aKey
	 */
	void removeDeviceDynamicDataValue(String aDeviceConfigurationId, String aKey);

	/**
	 * Removes device metadata device dependent data for a given device configuration id
	 * @param aDeviceConfigurationId
	 */
	void removeDeviceDynamicDataForDeviceId(String aDeviceConfigurationId);
	
	/**
	 * Declared without SiteException, unlike addDeviceConfiguration, so an implementation cannot
	 * report a rejected device type through a checked exception.
	 */
	void addDeviceType(DeviceType aDeviceType);

	/**
	 * May throw SiteException, unlike addDeviceType, so callers must handle rejection.
	 */
	void addDeviceConfiguration(DeviceConfiguration aDeviceConfiguration) throws SiteException;

	/**
	 * Looks up a device type by its own id, not by a device or configuration id.
	 */
	DeviceType getDeviceTypeForId(String aDeviceTypeId);

	/**
	 * The argument is a device configuration id.
	 */
	DeviceConfiguration getDeviceConfiguration(String migratedConfigurationId);

	/**
	 * Takes a device id rather than a configuration id and resolves the configuration through that
	 * device.
	 */
	DeviceConfiguration getDeviceConfigurationForDevice(String aDeviceId);

	/**
	 * Applies the given aggregation recursively to the subtree of the given node. 
	 * @param aNode
	 * @param anAggregation
	 * @return aggregated value
	 */
	Object applyAggregationToSubtree(Node aNode, NodeAggregation anAggregation);
}
