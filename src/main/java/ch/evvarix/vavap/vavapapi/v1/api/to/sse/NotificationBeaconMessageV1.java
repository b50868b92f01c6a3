/*
 * A timestamped message carrying only a beacon number; accept routes it to the visitor's overload
 * for this type.
 */
package ch.evvarix.vavap.vavapapi.v1.api.to.sse;

import java.util.Date;

public class NotificationBeaconMessageV1 extends UpdateMessageV1 {

    private int beaconNumber;

    public NotificationBeaconMessageV1() {
        // for bind to JavaBean-like objects
    }

    /**
     * Stamps the message with the current time through the parent constructor.
     */
    public NotificationBeaconMessageV1(int beaconNumber) {
        super(new Date());
        this.beaconNumber = beaconNumber;
    }

    @Override
    public void accept(MessageVisitor visitor) {
        visitor.visit(this);
    }

    public int getBeaconNumber() {
        return beaconNumber;
    }

    public void setBeaconNumber(int beaconNumber) {
        this.beaconNumber = beaconNumber;
    }
}
