/*
 * Calls the device API for one device id, using a client built from the given endpoint,
 * authentication and environment. The last fetched device info is kept for getDeviceInfo. An
 * online flag starts true and turns false on an auth error or a failed refresh. Nothing shown sets
 * it back, so after that refreshOnlineState returns false without calling the server.
 */
package ch.evvarix.nfcapp.cloud

import ch.evvarix.cloud.server.clientapi.v3.to.DeviceApiAccessV3
import ch.evvarix.cloud.server.deviceapi.v2.client.DeviceApiV2Client
import ch.evvarix.cloud.server.deviceapi.v2.to.ClaimingClearanceRequestV2
import ch.evvarix.cloud.server.deviceapi.v2.to.ClaimingClearanceV2
import ch.evvarix.cloud.server.deviceapi.v2.to.DeviceDataV2
import ch.evvarix.cloud.server.deviceapi.v2.to.DeviceInfoV2
import ch.evvarix.cloud.server.deviceapi.v2.to.DeviceNetworkV2
import ch.evvarix.nfcapp.cloud.impl.CloudConnector
import ch.evvarix.nfcapp.cloud.impl.DeviceApiClientFactory
import ch.evvarix.nfcapp.cloud.impl.TaskResultCache
import correlation.CorrelationId
import retrofit2.Response

class DeviceApiService(apiEndpoint: String,
                       val deviceId: String,
                       auth: DeviceApiAccessV3.Authentication,
                       cloudEnvironment: CloudEndpoint) : CloudConnector() {
    private val clientFactory: DeviceApiClientFactory

    private val deviceInfoCache: TaskResultCache
    private var deviceInfo: DeviceInfoV2? = null
    private var isOnline: Boolean

    init {
        clientFactory = DeviceApiClientFactory(apiEndpoint, auth, cloudEnvironment)
        deviceInfoCache = TaskResultCache()
        isOnline = true
    }

    private fun apiClient(correlationId: CorrelationId?): DeviceApiV2Client {
        return clientFactory.getService(correlationId)
    }

    protected override fun onAuthError(errorCode: Int) {
        // An auth error only marks the device offline; it does not stop the other calls.
        isOnline = false
    }

    override fun onTokenRefreshed() {
    }

    fun fetchDeviceInfo(correlationId: CorrelationId?): DeviceInfoV2? {

        val deviceCall = apiClient(correlationId).getDevice(deviceId)

        val deviceResponse = executeCall(deviceCall) as Response<DeviceInfoV2>

        // Even a null body replaces the cached info, so the next getDeviceInfo fetches again.
        deviceInfo = deviceResponse.body()

        return deviceInfo
    }

    fun requestClaimingCode(correlationId: CorrelationId?): String {
        val claimingClearanceRequest = ClaimingClearanceRequestV2()
        // The claiming code asked for is valid for five minutes.
        claimingClearanceRequest.setValidForMinutes(5)

        val call = apiClient(correlationId).postClaimingClearanceRequest(deviceId, claimingClearanceRequest)

        val response = executeCall(call) as Response<ClaimingClearanceV2>

        val claimingClearance = response.body()!!

        return claimingClearance.getCode()
    }

    fun getDeviceInfo(correlationId: CorrelationId?): DeviceInfoV2? {
        // Returns the cached info when there is any, otherwise fetches it once and caches it.
        return deviceInfo ?: fetchDeviceInfo(correlationId)
    }

    fun refreshOnlineState(correlationId: CorrelationId?): Boolean {
        // Once offline, the device stays offline for the life of this object.
        if (!isOnline) {
            return false
        }
        return try {
            fetchDeviceInfo(correlationId)
            true
        } catch (e: CloudException) {
            isOnline = false
            false
        }

    }

    fun updateNetwork(deviceNetwork: DeviceNetworkV2, correlationId: CorrelationId?) {
        val requestCall = apiClient(correlationId).postDeviceNetwork(deviceId, deviceNetwork)

        executeCall(requestCall)
    }

    fun uploadData(data: DeviceDataV2, correlationId: CorrelationId?) {
        val requestCall = apiClient(correlationId).postDeviceData(deviceId, data)

        executeCall(requestCall)
    }

    companion object
}
