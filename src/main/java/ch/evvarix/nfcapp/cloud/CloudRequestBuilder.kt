/*
 * Builds DeviceCloudRequest objects for the device selected in the current site state, filling in
 * project, device, configuration and user, a data-sample payload and GPS metadata. createRequest
 * first makes the bare request through createRequestForCurrentDevice and createRequestForIds, then
 * populateRequest adds payload and metadata. createRequestWithStates and createRequestFromCopy
 * then run applyStates to overwrite the commissioning and OEM state samples. populateRequest
 * copies the request's own serial number, device id and states into the payload, so whatever those
 * fields hold when it runs is what gets sent. createCheckRequest builds a SEND_CHECK request with
 * no project context.
 */
package ch.evvarix.nfcapp.cloud

import ch.evvarix.cloud.server.clientapi.v3.to.DeviceMetadataV3
import ch.evvarix.nfcapp.cloud.impl.DataSample
import ch.evvarix.nfcapp.cloud.impl.DeviceDataSample
import ch.evvarix.nfcapp.cloud.impl.VavapValueMapper
import ch.evvarix.nfcapp.persistence.UserStore
import ch.evvarix.nfcapp.profile.DevicePropertyId
import ch.evvarix.vavap.sitemodelV2.model.state.CommissioningState
import ch.evvarix.vavap.sitemodelV2.model.state.OEMState
import configuration.DeviceConfiguration2
import app.projectsync.DeviceMapper
import app.projectsync.GpsLocationProvider
import app.projectsync.SiteStateHolder

/**
 * Keeps no request state of its own; each request reads the site state, current user and best
 * location at the moment it is built.
 */
class CloudRequestBuilder(
    private val userPersistenceFacade: UserStore,
    private val nodeCursorCache: DeviceMapper,
    private val projectHolder: SiteStateHolder,
    private val vavapValueMapper: VavapValueMapper,
    private val gpsTracker: GpsLocationProvider,
) {

    /**
     * The payload merges two maps: configuration values from vavapValueMapper, then four common
     * samples read from the request itself, which win on any shared key.
     */
    private fun populateRequest(cloudRequest: DeviceCloudRequest, configuration: DeviceConfiguration2) {
        cloudRequest.cloudDevice = CloudDevice(configuration)
        cloudRequest.correlationIdValue = configuration.correlationId.value

        val valueMap = vavapValueMapper.mapToDataSample(configuration)

        val commonMap = collectSampleMap(cloudRequest)

        attachLocationMetadata(cloudRequest)

        val finalMap = mutableMapOf<String, DataSample>()
        finalMap.putAll(valueMap.values)
        finalMap.putAll(commonMap)
        cloudRequest.cloudRequestPayload = CloudPayload(DeviceDataSample(finalMap))
    }

    /**
     * Replaces deviceMetadata on every call; without a location the map stays empty, otherwise
     * latitude, longitude and provider go under three fixed keys, with a null provider sent as an
     * empty string.
     */
    private fun attachLocationMetadata(cloudRequest: DeviceCloudRequest) {
        val gpsMetadata = HashMap<String, Any>()
        gpsTracker.getBestLocation()?.let { location ->
            gpsMetadata["metadata.1012"] =
                location.latitude
            gpsMetadata["metadata.1013"] =
                location.longitude
            gpsMetadata["metadata.1014"] = location.provider ?: ""
        }
        cloudRequest.deviceMetadata = DeviceMetadataV3(gpsMetadata)
    }

    /**
     * Keys are the cloudIds of properties 1 to 4 of one fixed group, and values are copied from
     * the request's serialNumber, deviceId, commissioningState and oemState as they are at call
     * time.
     */
    private fun collectSampleMap(cloudRequest: DeviceCloudRequest): Map<String, DataSample> {
        val samples = HashMap<String, DataSample>()
        samples[DevicePropertyId("eEI7aj38", "1").cloudId] =
            DataSample(cloudRequest.serialNumber, false)
        samples[DevicePropertyId("eEI7aj38", "2").cloudId] =
            DataSample(cloudRequest.deviceId, false)
        samples[DevicePropertyId("eEI7aj38", "3").cloudId] =
            DataSample(cloudRequest.commissioningState, false)
        samples[DevicePropertyId("eEI7aj38", "4").cloudId] =
            DataSample(cloudRequest.oemState, false)
        return samples
    }

    /**
     * A null state leaves both the request field and its payload sample untouched; a non-null one
     * updates both, so they agree. Example: commissioningState given and oemState null replaces
     * only the sample of property 3.
     */
    private fun applyStates(
        cloudRequest: DeviceCloudRequest,
        commissioningState: CommissioningState?,
        oemState: OEMState?
    ): DeviceCloudRequest {
        val stateSamples = mutableMapOf<String, DataSample>()
        commissioningState?.let {
            cloudRequest.commissioningState = it
            stateSamples[DevicePropertyId("eEI7aj38", "3").cloudId] = DataSample(it, false)
        }
        oemState?.let {
            cloudRequest.oemState = it
            stateSamples[DevicePropertyId("eEI7aj38", "4").cloudId] = DataSample(it, false)
        }
        // The state samples are added last, so they replace any payload value under the same key. The
        // cast assumes populateRequest set a DeviceDataSample payload.
        val mergedSamples = (cloudRequest.cloudRequestPayload.getPayload<Any>() as DeviceDataSample).values + stateSamples
        cloudRequest.cloudRequestPayload =
            CloudPayload(DeviceDataSample(mergedSamples))
        return cloudRequest
    }

    /**
     * Ids come from the current site state, not from configuration, which supplies the device,
     * correlation id and payload.
     */
    fun createRequest(
        configuration: DeviceConfiguration2,
        action: CloudAction
    ): DeviceCloudRequest {
        val cloudRequest = createRequestForCurrentDevice(action)

        populateRequest(cloudRequest, configuration)

        return cloudRequest
    }

    /**
     * The states are applied after populateRequest, so they override the state samples it copied
     * from the request.
     */
    fun createRequestWithStates(
        configuration: DeviceConfiguration2,
        commissioningState: CommissioningState?,
        oemState: OEMState?,
        action: CloudAction
    ): DeviceCloudRequest {
        return applyStates(
            createRequest(configuration, action),
            commissioningState,
            oemState
        )
    }

    /**
     * Creates a request for the device that is currently given by the model of [projectHolder].
     */
    fun createRequestForCurrentDevice(action: CloudAction): DeviceCloudRequest {
        val projectState = projectHolder.state
        val modelDevice = nodeCursorCache.getDevice(projectState)
        val deviceId = modelDevice?.id
        var devConfigId: String? = null
        // With no selected device both ids stay null and the request is still built.
        if (modelDevice != null) {
            devConfigId = projectState.getConfigurationForDevice(modelDevice)?.id
        }
        val cloudRequest = createRequestForIds(deviceId, devConfigId, action)

        // these are the current states of the cursor devices in the model store
        val commissioningStateInModel = projectState.getOemState(modelDevice)
        // Set before populateRequest runs, which copies it into the sample of property 4.
        cloudRequest.oemState = commissioningStateInModel
        // downloadState is only looked up for write actions; otherwise it keeps the value
        // DeviceCloudRequest starts with.
        if(action.isWriteAction) {
            cloudRequest.downloadState = projectState.getDownloadStateForDevice(modelDevice)
        }
        return cloudRequest
    }

    fun createRequestForIds(
        cloudDeviceId: String?,
        devConfigId: String?,
        action: CloudAction?
    ): DeviceCloudRequest {
        // Throws CloudException when no site state is loaded, so createRequest needs a loaded site
        // state too.
        val currentProject = projectHolder.state
            ?: throw CloudException("no project context found. can not create request.")

        return DeviceCloudRequest(
            currentProject,
            cloudDeviceId,
            devConfigId,
            userPersistenceFacade.currentUser,
            action
        )
    }

    /**
     * Sets no project or device ids: only the user, the action and what populateRequest takes from
     * the configuration.
     */
    fun createCheckRequest(configuration: DeviceConfiguration2): DeviceCloudRequest {
        val cloudRequest =
            DeviceCloudRequest(userPersistenceFacade.currentUser)
        cloudRequest.action = CloudAction.SEND_CHECK

        populateRequest(cloudRequest, configuration)
        return cloudRequest
    }

    /**
     * applyStates works on a new DeviceCloudRequest built from the given one; OEM state is passed
     * as null, so it stays as copied.
     */
    fun createRequestFromCopy(
        cloudRequest: DeviceCloudRequest,
        commissioningState: CommissioningState?
    ): DeviceCloudRequest {
        return applyStates(
            DeviceCloudRequest(cloudRequest),
            commissioningState,
            null
        )
    }
}
