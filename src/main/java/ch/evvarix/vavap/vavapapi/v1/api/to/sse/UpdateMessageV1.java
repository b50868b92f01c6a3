/*
 * Base for the messages shown: it holds a timestamp and, through the Jackson annotation, writes
 * the concrete class name into an "@class" property so a reader can rebuild the right subtype.
 */
package ch.evvarix.vavap.vavapapi.v1.api.to.sse;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;
import java.util.Date;

@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonSubTypes({
    @JsonSubTypes.Type(value = NotificationBeaconMessageV1.class, name = "notificationBeacon"),
    @JsonSubTypes.Type(value = ProjectUpdatedMessageV1.class, name = "projectUpdated")
})
public abstract class UpdateMessageV1 implements VisitableByMessageVisitor, Serializable {

    private Date timestamp;

    public UpdateMessageV1() {
        // for bind to JavaBean-like objects
    }

    public UpdateMessageV1(Date timeStamp) {
        // Constructor, getter and setter each copy the Date, so later changes to a caller's object
        // never alter the message; the argument must be non-null.
        this.timestamp = new Date(timeStamp.getTime());
    }

    public Date getTimestamp() {
        return new Date(this.timestamp.getTime());
    }

    public void setTimestamp(Date timeStamp) {
        this.timestamp = new Date(timeStamp.getTime());
    }

}
