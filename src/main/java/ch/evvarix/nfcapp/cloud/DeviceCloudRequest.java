/*
 * Cloud request describing one device: its product and serial numbers, id, name, metadata, action,
 * and its download, commissioning and OEM states. Three constructors build a blank instance, a
 * user-only request, or a request filled from a site project, and a fourth copies another device
 * request. Every constructor except the blank one stamps the request with the current time.
 * Equality and hashing are inherited unchanged, so none of the device fields affect them.
 */
package ch.evvarix.nfcapp.cloud;

import ch.evvarix.cloud.server.clientapi.v3.to.DeviceMetadataV3;
import ch.evvarix.nfcapp.cloud.impl.CloudUser;
import ch.evvarix.vavap.sitemodelV2.model.state.CommissioningState;
import ch.evvarix.vavap.sitemodelV2.model.state.DownloadState;
import ch.evvarix.vavap.sitemodelV2.model.state.OEMState;

import site.SiteProject;

public class DeviceCloudRequest extends CloudRequest {

    private DownloadState downloadState;
    private CommissioningState commissioningState;
    private OEMState oemState;
    private String productNumber;
    private String serialNumber;
    private String deviceId;
    private String deviceName;
    private DeviceMetadataV3 deviceMetadata;
    private CloudAction action;

    /**
     * Leaves every field unset, including the user, state and correlation id of the base request.
     */
    public DeviceCloudRequest() {
    }

    public DeviceCloudRequest(DeviceCloudRequest deviceCloudRequest) {
        // The copy is stamped with the current time rather than the source's; download,
        // commissioning and OEM states are not carried over and stay null.
        super(deviceCloudRequest, System.currentTimeMillis());
        this.productNumber = deviceCloudRequest.productNumber;
        this.serialNumber = deviceCloudRequest.serialNumber;
        this.deviceId = deviceCloudRequest.deviceId;
        this.deviceName = deviceCloudRequest.deviceName;
        this.deviceMetadata = deviceCloudRequest.deviceMetadata;
        this.action = deviceCloudRequest.action;
    }

    /**
     * Constructs a DeviceCloudRequest for the given user.
     *
     * @param user the user of this request
     */
    public DeviceCloudRequest(CloudUser user) {
        // Gets a new correlation id and state NEW from the base constructor; all device fields
        // stay null.
        super(user, System.currentTimeMillis());
    }

    /**
     * Constructs the DeviceCloudRequest.
     *
     * @param project           Source of the product and serial number: its id and version.
     * @param deviceId          Id of the device to which this belongs
     * @param projectName       Name of the device
     * @param user              The user of this request
     * @param deviceCloudAction Action of this request
     */
    public DeviceCloudRequest(SiteProject project, String deviceId, String projectName, CloudUser user,
                              CloudAction deviceCloudAction) {
        super(user, System.currentTimeMillis());
        // Download, commissioning and OEM states and the metadata are left null here; only their
        // setters fill them.
        this.productNumber = project.getProjectId();
        this.serialNumber = project.getVersion();
        this.deviceId = deviceId;
        this.deviceName = projectName;
        this.action = deviceCloudAction;
    }

    public CloudAction getAction() {
        return action;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public DownloadState getDownloadState() {
        return downloadState;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public OEMState getOemState() {
        return oemState;
    }

    @Override
    public boolean equals(Object o) {
        // Delegates to CloudRequest, so two device requests with equal id, timestamp, device and
        // user are equal even if their device ids or actions differ.
        return super.equals(o);
    }

    public CommissioningState getCommissioningState() {
        return commissioningState;
    }

    public DeviceMetadataV3 getDeviceMetadata() {
        return deviceMetadata;
    }

    public String getProductNumber() {
        return productNumber;
    }

    @Override
    public int hashCode() {
        // Kept in step with equals by the same delegation.
        return super.hashCode();
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setAction(CloudAction action) {
        this.action = action;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDownloadState(DownloadState downloadState) {
        this.downloadState = downloadState;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setOemState(OEMState oemState) {
        this.oemState = oemState;
    }

    public void setCommissioningState(CommissioningState commissioningState) {
        this.commissioningState = commissioningState;
    }

    public void setDeviceMetadata(DeviceMetadataV3 siteMetadata) {
        this.deviceMetadata = siteMetadata;
    }

    public void setProductNumber(String productNumber) {
        this.productNumber = productNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    @Override
    public String toString() {
        // Prints only device id and action, under the label VavApCloudRequest; base fields such as
        // user and state are omitted.
        return "VavApCloudRequest{" +
                "deviceId='" + deviceId + '\'' +
                ", action=" + action +
                '}';
    }
}
