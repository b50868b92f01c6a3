package ch.evvarix.nfcapp.cloud.impl;

import b5.o_2;

import ch.evvarix.vavap.vavapapi.v1.api.to.ProjectDownloadDataV1;
import ch.evvarix.vavap.vavapapi.v1.api.to.ProjectOverviewDataV1;
import ch.evvarix.vavap.vavapapi.v1.api.to.device.update.AssignDeviceDataV1;
import ch.evvarix.vavap.vavapapi.v1.api.to.device.update.TriggerUpdateDataV1;
import ch.evvarix.vavap.vavapapi.v1.api.to.device.update.UnassignDeviceDataV1;

import java.util.List;
import java.util.Map;

/**
 * Paths are relative; {projectId} is filled from the annotated argument.
 */
public interface ProjectApi {

    /**
     * Returns project overviews grouped under String keys.
     */
    @b5.f_2("projects")
    Y4.b_2<Map<String, List<ProjectOverviewDataV1>>> listProjects();

    @b5.f_2("projects/{projectId}")
    Y4.b_2<ProjectOverviewDataV1> getProject(@b5.s_2("projectId") String projectId);

    @b5.f_2("projects/{projectId}/download")
    Y4.b_2<ProjectDownloadDataV1> downloadProject(@b5.s_2("projectId") String projectId);

    /**
     * The three update calls send a body object and expect no response body.
     */
    @o_2("projects/{projectId}/assignDevice")
    Y4.b_2<Void> assignDevice(@b5.s_2("projectId") String projectId, @b5.a_2 AssignDeviceDataV1 assign);

    @o_2("projects/{projectId}/unassignDevice")
    Y4.b_2<Void> unassignDevice(@b5.s_2("projectId") String projectId, @b5.a_2 UnassignDeviceDataV1 assign);

    @o_2("projects/{projectId}/triggerUpdate")
    Y4.b_2<Void> triggerUpdate(@b5.s_2("projectId") String projectId, @b5.a_2 TriggerUpdateDataV1 trigger);
}
