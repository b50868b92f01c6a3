/*
 * Lets a message pass itself to a MessageVisitor's matching visit overload.
 */
package ch.evvarix.vavap.vavapapi.v1.api.to.sse;

public interface VisitableByMessageVisitor {

    void accept (final MessageVisitor visitor);

}
