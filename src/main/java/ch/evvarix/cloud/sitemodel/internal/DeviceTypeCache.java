/*
 * Indexes device types by id in a HashMap, filled from a DeviceModel at construction and kept
 * current through addDeviceType and removeDeviceType; lookups return null for unknown ids.
 */
package ch.evvarix.cloud.sitemodel.internal;

import ch.evvarix.cloud.sitemodel.model.DeviceModel;
import ch.evvarix.cloud.sitemodel.model.DeviceType;

import java.util.HashMap;
import java.util.Map;

/**
 * Caches the device types of a device model by their id.
 *
 */
public class DeviceTypeCache {

	private Map<String,DeviceType> idToDeviceTypeMap;
	
	public DeviceTypeCache(final DeviceModel deviceModel) {
		idToDeviceTypeMap = new HashMap<>();
		
		// A null model yields an empty but usable cache, since the map is created first.
		if(deviceModel == null) {
			return;
		}

		for (DeviceType deviceType : deviceModel.getDeviceTypes()) {
			addDeviceType(deviceType);
		}
	}

	/**
	 * A second type with the same id replaces the first.
	 */
	public void addDeviceType(DeviceType aDeviceType) {
		idToDeviceTypeMap.put(aDeviceType.getId(), aDeviceType);
	}

	public boolean contains(String aDeviceTypeId) {
		return idToDeviceTypeMap.containsKey(aDeviceTypeId);
	}

	public DeviceType deviceTypeForId(String aDeviceTypeId) {
		return idToDeviceTypeMap.get(aDeviceTypeId);
	}

	public void removeDeviceType(String deviceTypeIdToRemove) {
		if (contains(deviceTypeIdToRemove)) {
			idToDeviceTypeMap.remove(deviceTypeIdToRemove);
		}
	}

}
