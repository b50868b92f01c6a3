/*
 * Lists the four draft actions a draft-state message can report.
 */
package ch.evvarix.vavap.vavapapi.v1.api.to.sse;

public enum ProjectDraftStateActionV1 {
    LOCK,
    UNLOCK,
    PUBLISH,
    DISCARD
}
