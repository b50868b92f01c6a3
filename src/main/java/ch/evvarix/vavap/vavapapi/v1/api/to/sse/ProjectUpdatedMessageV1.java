/*
 * Signals that a project was created, updated or deleted, carrying the project id and that action
 * plus the parent's timestamp. It is one of the two subtypes listed on UpdateMessageV1 for JSON
 * typing, and accept passes it to the visitor's matching overload.
 */
package ch.evvarix.vavap.vavapapi.v1.api.to.sse;

import ch.evvarix.vavap.vavapapi.v1.api.to.ProjectIdDataV1;

import java.util.Date;

public class ProjectUpdatedMessageV1 extends UpdateMessageV1 {

    private ProjectIdDataV1 projectId;
    private ProjectUpdateTriggerActionV1 action;

    public ProjectUpdatedMessageV1() {
        // needed for json mapping
    }

    public ProjectUpdatedMessageV1(ProjectIdDataV1 projectId, ProjectUpdateTriggerActionV1 action) {
        // Timestamp is set to now.
        super(new Date());
        this.projectId = projectId;
        this.action = action;
    }

    @Override
    public void accept(MessageVisitor visitor) {
        visitor.visit(this);
    }

    public ProjectUpdateTriggerActionV1 getAction() {
        return action;
    }

    public ProjectIdDataV1 getProjectId() {
        return projectId;
    }

    public void setAction(ProjectUpdateTriggerActionV1 action) {
        this.action = action;
    }

    public void setProjectId(ProjectIdDataV1 projectId) {
        this.projectId = projectId;
    }
}
