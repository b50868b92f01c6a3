/*
 * The base of the device update messages: it holds the project an update belongs to, and each
 * subclass adds its own data. Each subclass overrides accept again, so the visitor overload is
 * chosen by the subclass type and not by this base one.
 */
package ch.evvarix.vavap.vavapapi.v1.api.to.sse.device.update;

import ch.evvarix.vavap.vavapapi.v1.api.to.ProjectIdDataV1;
import ch.evvarix.vavap.vavapapi.v1.api.to.sse.MessageVisitor;
import ch.evvarix.vavap.vavapapi.v1.api.to.sse.UpdateMessageV1;

import java.util.Date;

public class DeviceUpdateMessageV1 extends UpdateMessageV1 {

    private ProjectIdDataV1 projectId;

    public DeviceUpdateMessageV1() {
        // needed for json mapping
    }

    public DeviceUpdateMessageV1(ProjectIdDataV1 projectId) {
        // The creation time is the current time whenever a message is built in code.
        super(new Date());
        this.projectId = projectId;
    }

    @Override
    public void accept(MessageVisitor visitor) {
        visitor.visit(this);
    }

    public ProjectIdDataV1 getProjectId() {
        return projectId;
    }

    public void setProjectId(ProjectIdDataV1 projectId) {
        this.projectId = projectId;
    }
}
