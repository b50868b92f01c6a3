/*
 * Holds the one current SiteProject shared by its users; getState returns null until setState is
 * first called.
 */
package app.projectsync;

import site.SiteProject;

public class SiteStateHolder {
    private SiteProject state;

    public SiteProject getState() {
        return state;
    }

    public void setState(SiteProject state) {
        this.state = state;
    }
}
