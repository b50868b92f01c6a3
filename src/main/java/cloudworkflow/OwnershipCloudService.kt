package cloudworkflow

import ch.evvarix.nfcapp.cloud.CloudConnectorFactory
import ch.evvarix.nfcapp.cloud.CloudDevice
import ch.evvarix.nfcapp.cloud.CloudException
import ch.evvarix.nfcapp.cloud.CloudService
import ch.evvarix.nfcapp.cloud.impl.CloudUser
import correlation.CorrelationId

/**
 * The cloud calls of an ownership transfer, made through the signed-in user's [CloudService]
 * (client API) and, to register a device, its device API (for the claiming code).
 */
class OwnershipCloudService(private val connectorFactory: CloudConnectorFactory) {

    /** The owner of a device as the cloud lists it. */
    data class DeviceOwnerInfo(
        val deviceId: String,
        val ownerId: String?,
        val ownerEmail: String?,
        val isClaimingProtectionActive: Boolean,
    )

    /** A device info request, made when executed. */
    class DeviceInfoRequest(private val request: (CorrelationId?) -> DeviceOwnerInfo?) {
        @Throws(CloudException::class)
        fun execute(correlationId: CorrelationId?): DeviceOwnerInfo? = request(correlationId)
    }

    private fun service(): CloudService =
        connectorFactory.getCloudService() ?: throw CloudException("Not signed in to the cloud")

    val currentUserInfo: CloudUser?
        get() = connectorFactory.getCloudService()?.user

    fun canAccessDevices(): Boolean = connectorFactory.getCloudService()?.isLoggedIn == true

    /** The device as listed under its serial number; its owner is a user or a group id. */
    fun requestDeviceInfo(device: CloudDevice, correlationId: CorrelationId?): DeviceInfoRequest = DeviceInfoRequest {
        val serialNumber = device.getSerialNumber()
        service().getDevices(serialNumber, null, correlationId ?: it).getData()
            ?.firstOrNull { listed -> listed.serialNumber == serialNumber }
            ?.let { listed -> DeviceOwnerInfo(listed.id, listed.owner, null, false) }
    }

    /** Adds the device to the signed-in user with a claiming code from its device API; returns its id. */
    @Throws(CloudException::class)
    fun registerDevice(device: CloudDevice, correlationId: CorrelationId?): String? {
        val claimingCode = connectorFactory.getDeviceApiService(device, correlationId).requestClaimingCode(correlationId)
        return service().addDevice(device.getSerialNumber(), claimingCode, currentUserInfo?.id, null, correlationId)?.id
    }

    /**
     * Asks to move the device to [newOwner]; [accept] accepts the transfer at once (the user may
     * for the new owner). True when the device moved.
     */
    @Throws(CloudException::class)
    fun transferOwnership(deviceId: String?, newOwner: String, withData: Boolean, accept: Boolean, correlationId: CorrelationId?): Boolean =
        service().transferDevice(newOwner, deviceId, withData, accept, correlationId)

    @Throws(CloudException::class)
    fun getOwnerGroupMembers(ownerId: String, correlationId: CorrelationId?): List<CloudService.CloudGroupMember> =
        service().getGroupMembers(ownerId, correlationId)
}
