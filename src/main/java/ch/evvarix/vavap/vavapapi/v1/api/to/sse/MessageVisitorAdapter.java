/*
 * Implements every visit overload with an empty body, so a handler can extend it and override only
 * the message types it cares about while the others are silently ignored.
 */
package ch.evvarix.vavap.vavapapi.v1.api.to.sse;

import ch.evvarix.vavap.vavapapi.v1.api.to.sse.cloud.CloudAuthenticationProblemMessageV1;
import ch.evvarix.vavap.vavapapi.v1.api.to.sse.cloud.CloudConnectionProblemMessageV1;
import ch.evvarix.vavap.vavapapi.v1.api.to.sse.device.update.AssignDeviceUpdateMessage;
import ch.evvarix.vavap.vavapapi.v1.api.to.sse.device.update.DeviceUpdateMessageV1;
import ch.evvarix.vavap.vavapapi.v1.api.to.sse.device.update.TriggerUpdateDataMessageV1;
import ch.evvarix.vavap.vavapapi.v1.api.to.sse.device.update.UnassignDeviceUpdateMessage;

/**
 * Being concrete, this class must keep a method for each overload in MessageVisitor; when a new
 * message type is added there, add an empty visit here too, or this class no longer compiles.
 */
public class MessageVisitorAdapter implements MessageVisitor {
    @Override
    public void visit(NotificationBeaconMessageV1 message) {

    }

    @Override
    public void visit(ProjectDraftStateMessageV1 message) {

    }

    @Override
    public void visit(ProjectUpdatedMessageV1 message) {

    }

    @Override
    public void visit(CloudAuthenticationProblemMessageV1 cloudAuthenticationProblemMessageV1) {

    }

    @Override
    public void visit(CloudConnectionProblemMessageV1 cloudConnectionProblemMessageV1) {

    }

    /**
     * Device update messages end up as no-ops unless a subclass overrides them.
     */
    @Override
    public void visit(AssignDeviceUpdateMessage assignDeviceUpdateMessage) {

    }

    @Override
    public void visit(DeviceUpdateMessageV1 deviceUpdateMessageV1) {

    }

    @Override
    public void visit(TriggerUpdateDataMessageV1 triggerUpdateDataMessageV1) {

    }

    @Override
    public void visit(UnassignDeviceUpdateMessage unassignDeviceUpdateMessage) {

    }
}
