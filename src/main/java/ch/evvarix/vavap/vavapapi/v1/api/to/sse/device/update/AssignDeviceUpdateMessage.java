/*
 * A device update message that assigns a device within a project. The project id goes to the base
 * message, which also stamps the current time. The assignment data stays here, and accept calls
 * the visitor with this type, so assignments are told apart from other device updates.
 */
package ch.evvarix.vavap.vavapapi.v1.api.to.sse.device.update;

import ch.evvarix.vavap.vavapapi.v1.api.to.ProjectIdDataV1;
import ch.evvarix.vavap.vavapapi.v1.api.to.device.update.AssignDeviceDataV1;
import ch.evvarix.vavap.vavapapi.v1.api.to.sse.MessageVisitor;

public class AssignDeviceUpdateMessage extends DeviceUpdateMessageV1 {

    private AssignDeviceDataV1 assignDeviceData;

    public AssignDeviceUpdateMessage() {
        // needed for json mapping
    }

    public AssignDeviceUpdateMessage(ProjectIdDataV1 projectId, AssignDeviceDataV1 assignDeviceData) {
        super(projectId);
        this.assignDeviceData = assignDeviceData;
    }

    @Override
    public void accept(MessageVisitor visitor) {
        visitor.visit(this);
    }

    public AssignDeviceDataV1 getAssignDeviceData() {
        return assignDeviceData;
    }

    public void setAssignDeviceData(AssignDeviceDataV1 assignDeviceData) {
        this.assignDeviceData = assignDeviceData;
    }
}
