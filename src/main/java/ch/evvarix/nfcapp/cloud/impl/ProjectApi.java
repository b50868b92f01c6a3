/*
 * Retrofit declaration of the project endpoints. Each method returns a Call that sends nothing
 * until it is executed or enqueued. Paths resolve against the base URL of the Retrofit instance
 * that creates the implementation, and projectId is substituted into the path segment.
 */
package ch.evvarix.nfcapp.cloud.impl;

import retrofit2.http.POST;

import ch.evvarix.vavap.vavapapi.v1.api.to.ProjectDownloadDataV1;
import ch.evvarix.vavap.vavapapi.v1.api.to.ProjectOverviewDataV1;
import ch.evvarix.vavap.vavapapi.v1.api.to.device.update.AssignDeviceDataV1;
import ch.evvarix.vavap.vavapapi.v1.api.to.device.update.TriggerUpdateDataV1;
import ch.evvarix.vavap.vavapapi.v1.api.to.device.update.UnassignDeviceDataV1;

import java.util.List;
import java.util.Map;

public interface ProjectApi {

    /**
     * The response body is read as a map from strings to lists of project overviews.
     */
    @retrofit2.http.GET("projects")
    retrofit2.Call<Map<String, List<ProjectOverviewDataV1>>> listProjects();

    @retrofit2.http.GET("projects/{projectId}")
    retrofit2.Call<ProjectOverviewDataV1> getProject(@retrofit2.http.Path("projectId") String projectId);

    @retrofit2.http.GET("projects/{projectId}/download")
    retrofit2.Call<ProjectDownloadDataV1> downloadProject(@retrofit2.http.Path("projectId") String projectId);

    /**
     * Bodies are serialized by the converter of the Retrofit instance; Void means any response
     * body is discarded.
     */
    @POST("projects/{projectId}/assignDevice")
    retrofit2.Call<Void> assignDevice(@retrofit2.http.Path("projectId") String projectId, @retrofit2.http.Body AssignDeviceDataV1 assign);

    @POST("projects/{projectId}/unassignDevice")
    retrofit2.Call<Void> unassignDevice(@retrofit2.http.Path("projectId") String projectId, @retrofit2.http.Body UnassignDeviceDataV1 assign);

    @POST("projects/{projectId}/triggerUpdate")
    retrofit2.Call<Void> triggerUpdate(@retrofit2.http.Path("projectId") String projectId, @retrofit2.http.Body TriggerUpdateDataV1 trigger);
}
