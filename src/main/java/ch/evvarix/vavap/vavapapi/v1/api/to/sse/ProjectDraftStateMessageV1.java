/*
 * Reports that a user applied a draft action (lock, unlock, publish or discard) to a project,
 * timestamped by the parent at construction. The no-arg constructor leaves every field, timestamp
 * included, unset for a binder to fill, and accept hands the message to the visitor's matching
 * overload.
 */
package ch.evvarix.vavap.vavapapi.v1.api.to.sse;

import ch.evvarix.vavap.vavapapi.v1.api.to.ProjectIdDataV1;

import java.util.Date;

public class ProjectDraftStateMessageV1 extends UpdateMessageV1 {

    private ProjectIdDataV1 projectId;
    private ProjectDraftStateActionV1 action;
    private String userId;

    public ProjectDraftStateMessageV1() {
        // for bind to JavaBean-like objects
    }

    /**
     * The timestamp records the moment of construction, not of the action itself.
     */
    public ProjectDraftStateMessageV1(ProjectIdDataV1 projectId, ProjectDraftStateActionV1 action,
        String userId) {
        super(new Date());
        this.projectId = projectId;
        this.action = action;
        this.userId = userId;
    }

    @Override
    public void accept(MessageVisitor visitor) {
        visitor.visit(this);
    }

    public ProjectDraftStateActionV1 getAction() {
        return action;
    }

    public ProjectIdDataV1 getProjectId() {
        return projectId;
    }

    public String getUserId() {
        return userId;
    }

    public void setAction(ProjectDraftStateActionV1 action) {
        this.action = action;
    }

    public void setProjectId(ProjectIdDataV1 projectId) {
        this.projectId = projectId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
