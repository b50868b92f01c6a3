/*
 * A device update message that triggers an update of a project's device data, carrying the trigger
 * data next to the project id of the base message. Accept calls the visitor with this type, so a
 * visitor can react to triggers on their own.
 */
package ch.evvarix.vavap.vavapapi.v1.api.to.sse.device.update;

import ch.evvarix.vavap.vavapapi.v1.api.to.ProjectIdDataV1;
import ch.evvarix.vavap.vavapapi.v1.api.to.device.update.TriggerUpdateDataV1;
import ch.evvarix.vavap.vavapapi.v1.api.to.sse.MessageVisitor;

public class TriggerUpdateDataMessageV1 extends DeviceUpdateMessageV1 {

    private TriggerUpdateDataV1 updateData;

    public TriggerUpdateDataMessageV1() {
        // needed for json mapping
    }

    /**
     * The base constructor records the project and stamps the message with the current time.
     */
    public TriggerUpdateDataMessageV1(ProjectIdDataV1 projectId, TriggerUpdateDataV1 updateData) {
        super(projectId);
        this.updateData = updateData;
    }

    @Override
    public void accept(MessageVisitor visitor) {
        visitor.visit(this);
    }

    public TriggerUpdateDataV1 getUpdateData() {
        return updateData;
    }

    public void setUpdateData(TriggerUpdateDataV1 updateData) {
        this.updateData = updateData;
    }
}
