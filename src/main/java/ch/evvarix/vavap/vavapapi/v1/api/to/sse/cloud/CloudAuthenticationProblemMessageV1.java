/*
 * An update message carrying the text of a cloud authentication problem. Its accept override calls
 * the visitor's overload for this exact type, so a visitor handles it apart from other update
 * messages.
 */
package ch.evvarix.vavap.vavapapi.v1.api.to.sse.cloud;

import ch.evvarix.vavap.vavapapi.v1.api.to.sse.MessageVisitor;
import ch.evvarix.vavap.vavapapi.v1.api.to.sse.UpdateMessageV1;

import java.util.Date;

public class CloudAuthenticationProblemMessageV1 extends UpdateMessageV1 {

    private String errorMessage;

    public CloudAuthenticationProblemMessageV1() {
        // needed for json mapping
    }

    /**
     * Only this constructor passes a time to the superclass, namely the moment the message is
     * built.
     */
    public CloudAuthenticationProblemMessageV1(String errorMessage) {
        super(new Date());
        this.errorMessage = errorMessage;
    }

    @Override
    public void accept(MessageVisitor visitor) {
        visitor.visit(this);
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
