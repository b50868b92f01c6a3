/*
 * Declares one visit overload per message type, so a handler can react to each kind without
 * instanceof checks. A message's accept method calls visitor.visit(this), and the compiler picks
 * the overload from the message's own class, so every message type needs its own overload here.
 */
package ch.evvarix.vavap.vavapapi.v1.api.to.sse;

import ch.evvarix.vavap.vavapapi.v1.api.to.sse.cloud.CloudAuthenticationProblemMessageV1;
import ch.evvarix.vavap.vavapapi.v1.api.to.sse.cloud.CloudConnectionProblemMessageV1;
import ch.evvarix.vavap.vavapapi.v1.api.to.sse.device.update.AssignDeviceUpdateMessage;
import ch.evvarix.vavap.vavapapi.v1.api.to.sse.device.update.DeviceUpdateMessageV1;
import ch.evvarix.vavap.vavapapi.v1.api.to.sse.device.update.TriggerUpdateDataMessageV1;
import ch.evvarix.vavap.vavapapi.v1.api.to.sse.device.update.UnassignDeviceUpdateMessage;

public interface MessageVisitor {
    /**
     * Adding a method here forces every implementing class, the adapter included, to add it as
     * well.
     */
    void visit(NotificationBeaconMessageV1 message);

    void visit(ProjectDraftStateMessageV1 message);

    void visit(ProjectUpdatedMessageV1 message);

    void visit(CloudAuthenticationProblemMessageV1 cloudAuthenticationProblemMessageV1);

    void visit(CloudConnectionProblemMessageV1 cloudConnectionProblemMessageV1);

    void visit(AssignDeviceUpdateMessage assignDeviceUpdateMessage);

    void visit(DeviceUpdateMessageV1 deviceUpdateMessageV1);

    void visit(TriggerUpdateDataMessageV1 triggerUpdateDataMessageV1);

    void visit(UnassignDeviceUpdateMessage unassignDeviceUpdateMessage);
}
