/*
 * Links a scanned serial number to a device in a site model through the site's dynamic device
 * data, a flat list of values that each carry a referenced id and one key/value parameter. The
 * device is resolved once, in the constructor, through the parameter "assignedserial". The
 * remaining methods answer questions about that result, or about the serial stored for the given
 * device id. With a null site nothing is resolved: the device stays null and isAssignedElsewhere
 * returns false.
 */
package ch.evvarix.nfcapp.ui.activities;

import ch.evvarix.cloud.sitemodel.SitePath;
import ch.evvarix.cloud.sitemodel.model.Device;
import ch.evvarix.cloud.sitemodel.model.KeyValue;
import ch.evvarix.cloud.sitemodel.model.Node;
import ch.evvarix.cloud.sitemodel.model.Value;

import site.SiteProject;

public class DeviceAssignment {

    private final SiteProject site;
    private final String deviceId;
    private final String serialNumber;
    /**
     * Null when the site is null or no "assignedserial" value matches the serial number.
     */
    private Device device;

    public DeviceAssignment(SiteProject site, String deviceId, String serialNumber) {
        this.site = site;
        this.deviceId = deviceId;
        this.serialNumber = serialNumber;

        if (site != null) {
            device = resolveDevice(serialNumber);
        }
    }

    private Device resolveDevice(String serialNumber) {
        // Key and value are compared ignoring case, so serial "ab12" in the data matches a scanned
        // "AB12".
        String referencedId = findReferencedId("assignedserial", serialNumber);
        return referencedId == null ? null : site.getSiteModel().getDeviceWithId(referencedId);
    }

    /**
     * Returns the value of the first entry whose referenced id equals the given id exactly and
     * whose key matches ignoring case, or null when there is none.
     */
    private String findParameterValue(String referencedId, String parameterName) {
        for (Value value : this.site.getSiteModel().getDeviceDynamicData().getValues()) {
            if (value.getReferencedId().equals(referencedId)) {
                KeyValue keyValue = value.getParameter();
                if (parameterName.equalsIgnoreCase(keyValue.getKey())) {
                    return keyValue.getValue();
                }
            }
        }

        return null;
    }

    /**
     * Scans in list order and returns the referenced id of the first entry whose key and value
     * both match ignoring case, so duplicates after the first are ignored.
     */
    private String findReferencedId(String parameterName, String parameterValue) {
        if (parameterName == null || parameterValue == null) {
            return null;
        }

        for (Value value : this.site.getSiteModel().getDeviceDynamicData().getValues()) {
            KeyValue keyValue = value.getParameter();
            if (parameterName.equalsIgnoreCase(keyValue.getKey()) && parameterValue.equalsIgnoreCase(keyValue.getValue())) {
                return value.getReferencedId();
            }
        }

        return null;
    }

    public boolean isAssignedElsewhere() {
        // Reads the serial stored for deviceId; no site or no stored serial means false.
        String serialOnDevice = site == null ? null : findParameterValue(deviceId, "assignedserial");
        // This comparison is case-sensitive, unlike the lookup in findReferencedId: stored "ab12"
        // against scanned "AB12" gives true here.
        return serialOnDevice == null ? false : !serialNumber.equals(serialOnDevice);
    }

    public Device getDevice() {
        return device;
    }

    public boolean matchesDeviceId() {
        // Dereferences device, so callers must check hasDevice first.
        return deviceId != null && deviceId.equalsIgnoreCase(device.getId());
    }

    public boolean hasDevice() {
        return device != null;
    }

    /**
     * Joins the node names on the path to the device's installation node with "/" and ends with
     * the device name, e.g. nodes "Building", "Floor 2" and device "VAV-1" give "Building/Floor
     * 2/VAV-1"; with no node id only the name is returned.
     */
    public String getLocationPath() {
        if (device == null) {
            return "-";
        }

        String nodeId = device.getInstalledAtNodeId();
        if (nodeId == null) {
            return device.getName();
        }

        SitePath pathToNode = this.site.getSiteModel().getPathToNode(nodeId);
        StringBuffer locationPath = new StringBuffer();
        for (Node node : pathToNode.getPath()) {
            locationPath.append(node.getName());
            locationPath.append("/");
        }

        locationPath.append(device.getName());
        return locationPath.toString();
    }

}
