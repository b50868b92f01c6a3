/*
 * A device update message that removes a device's assignment within a project. The project id sits
 * in the base message, and the unassignment data is kept here. Accept hands this exact type to the
 * visitor, which keeps unassignments apart from assignments and other updates.
 */
package ch.evvarix.vavap.vavapapi.v1.api.to.sse.device.update;

import ch.evvarix.vavap.vavapapi.v1.api.to.ProjectIdDataV1;
import ch.evvarix.vavap.vavapapi.v1.api.to.device.update.UnassignDeviceDataV1;
import ch.evvarix.vavap.vavapapi.v1.api.to.sse.MessageVisitor;

public class UnassignDeviceUpdateMessage extends DeviceUpdateMessageV1 {

    private UnassignDeviceDataV1 unassignDeviceData;

    public UnassignDeviceUpdateMessage() {
        // needed for json mapping
    }

    /**
     * The project goes to the base message, which also stamps the creation time.
     */
    public UnassignDeviceUpdateMessage(ProjectIdDataV1 projectId, UnassignDeviceDataV1 unassignDeviceData) {
        super(projectId);
        this.unassignDeviceData = unassignDeviceData;
    }

    @Override
    public void accept(MessageVisitor visitor) {
        visitor.visit(this);
    }

    public UnassignDeviceDataV1 getUnassignDeviceData() {
        return unassignDeviceData;
    }

    public void setUnassignDeviceData(UnassignDeviceDataV1 unassignDeviceData) {
        this.unassignDeviceData = unassignDeviceData;
    }
}
