/*
 * Offers project-level cloud calls on top of CloudService: listing, downloading and viewing
 * projects, assigning, unassigning and updating devices, and an event WebSocket. Every backend
 * call goes through resolveBackendApi, which first copies the client API factory's access and
 * refresh tokens into backendApiFactory and then gets a service for the given correlation id, so
 * both factories share one session. Calls run through the inherited execute, and most call
 * checkAuthentication before anything else.
 */
package ch.evvarix.nfcapp.cloud

import ch.evvarix.cloud.server.clientapi.v3.client.ClientApiV3Client
import ch.evvarix.nfcapp.cloud.impl.OAuthCloudApiFactory
import ch.evvarix.nfcapp.cloud.impl.OkHttpClientFactory
import ch.evvarix.nfcapp.cloud.impl.ProjectApi
import ch.evvarix.nfcapp.persistence.UserStore
import ch.evvarix.vavap.vavapapi.v1.api.to.ProjectDownloadDataV1
import ch.evvarix.vavap.vavapapi.v1.api.to.ProjectOverviewDataV1
import ch.evvarix.vavap.vavapapi.v1.api.to.device.update.AssignDeviceDataV1
import ch.evvarix.vavap.vavapapi.v1.api.to.device.update.TriggerUpdateDataV1
import ch.evvarix.vavap.vavapapi.v1.api.to.device.update.UnassignDeviceDataV1
import correlation.CorrelationId
import okhttp3.Request
import java.util.UUID

class ProjectCloudApi(
    clientApiFactory: OAuthCloudApiFactory<ClientApiV3Client>,
    networkStateListener: CloudAvailability,
    private val backendApiFactory: OAuthCloudApiFactory<ProjectApi>,
    persistenceFacade: UserStore,
    eventBus: com.squareup.otto.Bus,
) : CloudService(clientApiFactory, networkStateListener, persistenceFacade, eventBus) {

    companion object {
        /**
         * Created once when the companion is loaded and shared by every instance, so each event
         * stream opened in this process uses the same path.
         */
        private val sessionId: String = UUID.randomUUID().toString()
    }

    private fun resolveBackendApi(correlationId: CorrelationId): ProjectApi {
        backendApiFactory.restoreSession(
            getClientApiFactory().accessToken,
            getClientApiFactory().refreshToken,
            this
        )
        return backendApiFactory.getService(correlationId)
    }

    @Throws(ApiException::class)
    fun assignDevice(projectId: String, data: AssignDeviceDataV1, correlationId: CorrelationId) {
        checkAuthentication()
        execute(resolveBackendApi(correlationId).assignDevice(projectId, data))
    }

    fun openEventStream(listener: app.socket.WebSocket.Listener): app.socket.WebSocket {
        // Called only for its session restore; the returned service is discarded, but accessToken
        // below is read from the restored session.
        resolveBackendApi(CorrelationId())
        // The socket URL is the base URL plus /events/ and the shared sessionId, sent with the
        // access token as a bearer header.
        return OkHttpClientFactory().createLoggingClient(null, backendApiFactory.cloudEnvironment)
            .newWebSocket(
                Request.Builder()
                    .url(backendApiFactory.baseUrl + "/events/" + sessionId)
                    .header("Authorization", "Bearer " + backendApiFactory.accessToken)
                    .build(),
                listener
            )
    }

    @Throws(ApiException::class)
    fun downloadProject(projectId: String, correlationId: CorrelationId): ProjectDownloadDataV1? {
        checkAuthentication()
        // Null when execute returns null or the response has no body.
        return execute(resolveBackendApi(correlationId).downloadProject(projectId))
            ?.body()
    }

    /**
     * Unlike the other project calls, no checkAuthentication runs first.
     */
    fun fetchProjectOverview(projectId: String, correlationId: CorrelationId): ProjectOverviewDataV1? {
        return execute(resolveBackendApi(correlationId).getProject(projectId))?.body()
    }

    @Throws(ApiException::class)
    fun listProjects(correlationId: CorrelationId): List<ProjectOverviewDataV1>? {
        checkAuthentication()
        // Null if execute yields null, or body() or its "data" entry is null.
        return execute(resolveBackendApi(correlationId).listProjects())?.body()
            ?.get("data")
    }

    @Throws(ApiException::class)
    fun triggerUpdate(projectId: String, deviceDataV1: TriggerUpdateDataV1, correlationId: CorrelationId) {
        checkAuthentication()
        execute(resolveBackendApi(correlationId).triggerUpdate(projectId, deviceDataV1))
    }

    @Throws(ApiException::class)
    fun unassignDevice(projectId: String, data: UnassignDeviceDataV1, correlationId: CorrelationId) {
        checkAuthentication()
        execute(resolveBackendApi(correlationId).unassignDevice(projectId, data))
    }

}
