/*
 * Carries out one device cloud request against the cloud, device and project APIs from the
 * connector factory. upload picks the path: analytics events and unassignments return early.
 * Otherwise, for a known cloud device, it checks whether the cloud already has data for it, and it
 * creates and assigns a resource when assigning. For send actions it uploads a sample, triggers a
 * project update and pushes datapoint metadata.
 */
package ch.evvarix.nfcapp.cloud.impl

import ch.evvarix.cloud.server.deviceapi.v2.to.DeviceDataV2
import ch.evvarix.nfcapp.cloud.CloudAction
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory
import ch.evvarix.nfcapp.cloud.CloudDevice
import ch.evvarix.nfcapp.cloud.CloudRequest
import ch.evvarix.nfcapp.cloud.CloudUploadHandler
import ch.evvarix.nfcapp.cloud.DeviceCloudRequest
import ch.evvarix.nfcapp.cloud.ProjectCloudApi
import ch.evvarix.nfcapp.cloud.AuthenticationException
import ch.evvarix.vavap.vavapapi.v1.api.to.device.update.AssignDeviceDataV1
import ch.evvarix.vavap.vavapapi.v1.api.to.device.update.TriggerUpdateDataV1
import ch.evvarix.vavap.vavapapi.v1.api.to.device.update.UnassignDeviceDataV1
import ch.ergon.android.util.Logger2.LogTag
import correlation.CorrelationId
import java.util.Date

class CloudRequestHandler(private val cloudConnectorFactory: CloudConnectorFactory) : CloudUploadHandler<DeviceCloudRequest> {
    @Throws(AuthenticationException::class)
    private fun assignDevice(projectId: String?, cloudDevice: CloudDevice, deviceId: String?, cloudRequest: DeviceCloudRequest) {
        // With no resource id, the id is fetched from the device itself, and the !! throws if the
        // device reports no info.
        var myDeviceId = deviceId

        val correlationId = cloudRequest.correlationId
        if (myDeviceId == null) {
            val deviceInfo = cloudConnectorFactory.getDeviceApiService(cloudDevice, correlationId).getDeviceInfo(correlationId)
            myDeviceId = deviceInfo!!.deviceId
        }

        val assignData = AssignDeviceDataV1()
        assignData.ccDeviceId = myDeviceId
        assignData.siteDeviceId = cloudRequest.deviceId
        assignData.serial = cloudDevice.serialNumber
        assignData.timestamp = cloudRequest.timestamp

        val projectCloudService = cloudConnectorFactory.getService(ProjectCloudApi::class.java)
        // Both !! throw NullPointerException if there is no project service or the request has no
        // product number.
        projectCloudService!!.assignDevice(projectId!!, assignData, correlationId)
    }

    private fun hasDataForDevice(cloudDevice: CloudDevice, groupId: String?, correlationId: CorrelationId): Boolean {
        val serialNumber = cloudDevice.serialNumber

        val cloudService = cloudConnectorFactory.getCloudService()
        // The project id serves as the group id for the lookup by serial.
        val status = cloudService!!.getDevices(serialNumber, groupId, correlationId).data

        return status.isNotEmpty()
    }

    private fun createResourceId(cloudDevice: CloudDevice, groupId: String?, timestamp: Date, correlationId: CorrelationId): String {
        // Registers the device with a claiming code requested from the device API and returns the
        // id of the new cloud entry.
        val claimingCode = cloudConnectorFactory.getDeviceApiService(cloudDevice, correlationId).requestClaimingCode(correlationId)
        val serialNumber = cloudDevice.serialNumber

        val cloudService = cloudConnectorFactory.getCloudService()
        val body = cloudService!!.addDevice(serialNumber, claimingCode, groupId, timestamp, correlationId)
        return body!!.id
    }

    private fun sendSample(cloudDevice: CloudDevice, cloudRequest: CloudRequest, deviceDataSample: DeviceDataSample) {
        var correlationId = cloudRequest.correlationId
        // Unlike the other helpers, this one replaces a missing correlation id with a fresh one.
        if (correlationId == null) {
            correlationId = CorrelationId()
        }

        val cloudService = cloudConnectorFactory.getDeviceApiService(cloudDevice, correlationId)
        val deviceInfo = cloudService.getDeviceInfo(correlationId)
        // Missing device info counts as having no owner.
        val hasOwner = deviceInfo?.hasOwner ?: false

        cloudService.uploadData(CloudUploadHandler.buildDeviceData(cloudRequest, CloudUploadHandler.toSampleMap(deviceDataSample, hasOwner) as Map<String, Any>), correlationId)
    }


    private fun extractSample(cloudRequest: DeviceCloudRequest): DeviceDataSample {
        return try {
            // A payload that is not a DeviceDataSample is cast to DeviceDataV2.Sample, and its
            // data entries are wrapped as DataSample with the flag false; any other type throws
            // ClassCastException from that second cast.
            cloudRequest.cloudRequestPayload.getPayload<Any>()!! as DeviceDataSample
        } catch (e: ClassCastException) {
            DeviceDataSample((cloudRequest.cloudRequestPayload.getPayload<Any>() as DeviceDataV2.Sample).data.mapValues {
                DataSample(it, false)
            })
        }
    }

    private fun uploadSample(cloudDevice: CloudDevice, cloudRequest: DeviceCloudRequest) {
        if (cloudRequest.cloudRequestPayload == null) {
            return
        }

        val sample = extractSample(cloudRequest)

        try {
            sendSample(cloudDevice, cloudRequest, sample)
        } catch (e: AuthenticationException) {
            logger.debug("Retry once after device api authentication exception")
            sendSample(cloudDevice, cloudRequest, sample)
        }
    }

    private fun uploadDatapoints(cloudRequest: DeviceCloudRequest) {
        // The !! holds because upload calls this only when hasData is true, which needs a non-null
        // cloud device.
        val deviceApiService = cloudConnectorFactory.getDeviceApiService(cloudRequest.cloudDevice!!, cloudRequest.correlationId)
        val cloudService = cloudConnectorFactory.getCloudService()

        val metadata = cloudRequest.deviceMetadata
        // Metadata is sent only when it has at least one datapoint.
        if (metadata != null && !metadata.datapoints.isNullOrEmpty()) {
            cloudService!!.updateDeviceMetadata(deviceApiService.deviceId, metadata, cloudRequest.correlationId)
        }
    }

    @Throws(AuthenticationException::class)
    private fun triggerUpdate(projectId: String?, cloudRequest: DeviceCloudRequest) {
        if (projectId == null || cloudRequest.deviceId == null) {
            logger.debug("ignore triggerUpdate: cc data only")
            return
        }

        val updateData = TriggerUpdateDataV1()
        updateData.id = cloudRequest.deviceId
        // States are sent as strings; an absent state stays null.
        updateData.commissioningState = cloudRequest.commissioningState?.toString()
        updateData.oemState = cloudRequest.oemState?.toString()
        updateData.downloadState = cloudRequest.downloadState?.toString()
        updateData.timestamp = cloudRequest.timestamp
        updateData.configurationId = cloudRequest.deviceName

        val projectCloudService = cloudConnectorFactory.getService(ProjectCloudApi::class.java)
        projectCloudService!!.triggerUpdate(projectId, updateData, cloudRequest.correlationId)
    }

    @Throws(AuthenticationException::class)
    private fun unassignDevice(projectId: String?, cloudRequest: DeviceCloudRequest) {
        val unassignData = UnassignDeviceDataV1()

        unassignData.siteDeviceId = cloudRequest.deviceId
        unassignData.timestamp = cloudRequest.timestamp
        val projectCloudService = cloudConnectorFactory.getService(ProjectCloudApi::class.java)
        // Throws NullPointerException when the request has no product number.
        projectCloudService!!.unassignDevice(projectId!!, unassignData, cloudRequest.correlationId)
    }

    @Throws(AuthenticationException::class)
    override fun upload(request: DeviceCloudRequest) {
        val projectId = request.productNumber
        // Event log messages go out as analytics events, and none of the device steps run.
        if (request.type == CloudRequest.RequestType.EVENT_LOG_MESSAGE) {
            cloudConnectorFactory.getCloudService()!!.sendAnalyticsEvent(request.timestamp, request.cloudRequestPayload.getPayload())
            return
        }

        if (request.action == CloudAction.UNASSIGN) {
            unassignDevice(projectId, request)
            return
        }

        val cloudDevice = request.cloudDevice

        var hasData = false

        if (cloudDevice != null) {
            hasData = hasDataForDevice(cloudDevice, projectId, request.correlationId)
            if (request.action.isAssignAction) {
                // Example: an assign action on a device the cloud does not know creates a
                // resource, passes its id to assignDevice and sets hasData, so datapoints follow
                // if the action also sends. For a device already known, null is passed and
                // assignDevice asks the device for its id.
                val resourceId: String? = if (!hasData) {
                    createResourceId(cloudDevice, projectId, Date(request.timestamp), request.correlationId).also {
                        hasData = true
                    }
                } else {
                    null
                }
                assignDevice(projectId, cloudDevice, resourceId, request)
            }
        }

        // The send flag is checked apart from the assign flag, so when both hold the send steps
        // run after the assignment, in the order sample, project update, datapoints.
        if (request.action.isSendAction) {
            if (cloudDevice != null) {
                uploadSample(cloudDevice, request)
            }
            // Runs even without a cloud device; triggerUpdate itself returns early when ids are
            // missing.
            triggerUpdate(projectId, request)
            if (hasData) {
                uploadDatapoints(request)
            }
        }
    }

    companion object {
        private val logger: LogTag = LogTag(CloudRequestHandler::class.java)
    }
}
