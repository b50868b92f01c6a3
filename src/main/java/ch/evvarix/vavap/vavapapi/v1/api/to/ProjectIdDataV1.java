/*
 * Wraps a project id as a serializable transfer object; the no-argument constructor and the setter
 * let a JSON mapper fill it.
 */
package ch.evvarix.vavap.vavapapi.v1.api.to;

import java.io.Serializable;

public class ProjectIdDataV1 implements Serializable {

    private String projectid;

    public ProjectIdDataV1() {
        // needed for json mapping
    }

    public ProjectIdDataV1(String projectid) {
        this.projectid = projectid;
    }

    public String getProjectid() {
        return projectid;
    }

    public void setProjectid(String projectid) {
        this.projectid = projectid;
    }
}
