/*
 * Bundles a project's data string, its overview and a map of device diffs; every getter and setter
 * passes the reference straight through.
 */
package ch.evvarix.vavap.vavapapi.v1.api.to;

import java.util.Map;

/**
 * Contains data about a project for synchronizing the project site model.
 */
public class ProjectDownloadDataV1 {

    /**
     * Stays null unless setDiffToConfig runs, since neither constructor assigns it.
     */
    private Map<String, DeviceDiffToConfig> diffToConfig;
    private String projectData;
    private ProjectOverviewDataV1 overviewData;

    public ProjectDownloadDataV1() {}

    public ProjectDownloadDataV1(String projectData, ProjectOverviewDataV1 overviewData) {
        this.projectData = projectData;
        this.overviewData = overviewData;
    }


    public Map<String, DeviceDiffToConfig> getDiffToConfig() {
        return diffToConfig;
    }


    public ProjectOverviewDataV1 getOverviewData() {
        return overviewData;
    }


    public String getProjectData() {
        return projectData;
    }


    /**
     * Stores the given map itself, so later changes the caller makes to it show through the
     * getter.
     */
    public void setDiffToConfig(Map<String, DeviceDiffToConfig> diffToConfig) {
        this.diffToConfig = diffToConfig;
    }


    public void setOverviewData(ProjectOverviewDataV1 overviewData) {
        this.overviewData = overviewData;
    }


    public void setProjectData(String projectData) {
        this.projectData = projectData;
    }

}
