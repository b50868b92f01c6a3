package ch.evvarix.nfcapp.cloud

import ch.evvarix.nfcapp.cloud.impl.CloudConnector
import ch.evvarix.nfcapp.cloud.impl.CloudStatusApi
import ch.evvarix.nfcapp.cloud.impl.CloudUser
import ch.evvarix.nfcapp.cloud.impl.report.CommissioningGenerateReportRequest
import ch.evvarix.nfcapp.cloud.impl.report.GenerateReportRequest
import ch.evvarix.nfcapp.cloud.impl.report.GetReportsListRequest
import ch.evvarix.nfcapp.cloud.impl.report.LoadReportRequest
import ch.evvarix.nfcapp.cloud.versionchecker.AppVersionSupportStatus
import ch.evvarix.nfcapp.cloud.versionchecker.VersionCheckCallParameters
import correlation.CorrelationId
import versioncheck.CloudApiConnector
import versioncheck.VersionCheckApiClient
import java.io.File
import java.io.IOException

/**
 * The app's registry of cloud clients. The configurator registers the project API (which is also
 * the signed-in [CloudService]), the report and version-check clients and the endpoint; everyone
 * else asks here for the client they need. Device API clients are made on demand, one per device.
 */
class CloudConnectorFactory {

    private val connectors: MutableMap<Class<*>, CloudConnector> = HashMap()
    private val deviceServices: MutableMap<Triple<String?, String?, String?>, DeviceApiService> = HashMap()
    private var cloudService: CloudService? = null
    private var reportClient: CloudReportClient? = null
    private var versionCheckClient: VersionCheckApiClient? = null
    private var endpoint: CloudEndpoint = CloudEndpoint.DEFAULT

    /** The last status the cloud reported; NONE until one was fetched. */
    @Volatile
    var cloudStatus: CloudStatusInfo = CloudStatusInfo()
        private set

    /** True when the last status request was answered. */
    @Volatile
    var isConnected: Boolean = false
        private set

    fun <T : CloudConnector> register(type: Class<T>, connector: T) {
        synchronized(connectors) { connectors[type] = connector }
    }

    fun registerProjectApi(api: ProjectCloudApi) {
        cloudService = api
    }

    internal fun registerReportClient(client: CloudReportClient) {
        reportClient = client
    }

    fun registerVersionCheckClient(client: VersionCheckApiClient) {
        versionCheckClient = client
    }

    fun setEndpoint(endpoint: CloudEndpoint) {
        this.endpoint = endpoint
    }

    /** The client registered for [type], or null. */
    @Suppress("UNCHECKED_CAST")
    fun <T : CloudConnector> getService(type: Class<T>): T? = synchronized(connectors) { connectors[type] as T? }

    /** Same as [getService]. */
    fun <T : CloudConnector> createConnector(type: Class<T>): T? = getService(type)

    /** Same as [getService]. */
    fun <T : CloudConnector> create(type: Class<T>): T? = getService(type)

    /** The client API connection of the signed-in user, or null before the configurator ran. */
    fun getCloudService(): CloudService? = cloudService

    /** Same as [getCloudService]. */
    val service: CloudService?
        get() = getCloudService()

    /**
     * The device API client for this device. The first request for a device asks the client API
     * for device API access (which may throw a CloudException); the client is then kept for the
     * device's NFC id, SIC and serial number, as a brokered slave shares the first two with its host.
     */
    fun getDeviceApiService(device: CloudDevice, correlationId: CorrelationId?): DeviceApiService {
        val key = Triple(device.nfcId, device.sic, device.serialNumber)
        synchronized(deviceServices) { deviceServices[key] }?.let { return it }
        val access = getCloudService()!!.requestDeviceApiAccess(device, correlationId)
        val deviceService = DeviceApiService(access.apiEndpoint, access.deviceId, access.authentication, endpoint)
        synchronized(deviceServices) { deviceServices[key] = deviceService }
        return deviceService
    }

    /** Same as [getDeviceApiService]. */
    fun createDeviceConnector(device: CloudDevice, correlationId: CorrelationId?): DeviceApiService =
        getDeviceApiService(device, correlationId)

    /** The signed-in user, or null. */
    val currentUser: CloudUser?
        get() = getCloudService()?.user

    /** Same as [currentUser]. */
    fun currentUser(): CloudUser? = currentUser

    /** Same as [currentUser]. */
    val user: CloudUser?
        get() = currentUser

    val isLoggedIn: Boolean
        get() = getCloudService()?.isLoggedIn ?: false

    /** Whether cloud functions are available to the user, that is whether someone is signed in. */
    fun isEnabled(): Boolean = isLoggedIn

    /** The object that checks the sign-in; this factory itself. */
    fun getUserConnector(): CloudConnectorFactory = this

    /** Reloads the stored user and, when online, its info; false when nobody is signed in. */
    fun isLoggedIn(correlationId: CorrelationId?): Boolean =
        getCloudService()?.reloadUserInfo(correlationId) ?: false

    /** Asks the cloud for its status. A failed request leaves the last status and marks the cloud unreachable. */
    fun updateCloudStatus() {
        val statusApi = CloudApiConnector(CloudEndpoint.STATUS_API, "", CloudStatusApi::class.java)
            .getService(CorrelationId())
        try {
            val response = statusApi.getStatus().execute()
            if (response.isSuccessful) {
                cloudStatus = response.body() ?: CloudStatusInfo()
            }
            isConnected = response.isSuccessful
        } catch (e: IOException) {
            isConnected = false
        }
    }

    /** Loads the signed-in user's info again; does nothing when nobody is signed in. */
    @Throws(CloudException::class)
    fun updateCloudUser(correlationId: CorrelationId?) {
        val cloud = getCloudService() ?: return
        if (cloud.isLoggedIn) {
            cloud.loadUserInfo(correlationId)
        }
    }

    @Throws(CloudException::class)
    fun loadUserInfo(correlationId: CorrelationId?): CloudUser? = getCloudService()?.loadUserInfo(correlationId)

    /** Signs the user out and forgets the device API clients. */
    fun logout() {
        getCloudService()?.logOut()
        synchronized(deviceServices) { deviceServices.clear() }
    }

    fun checkAppSupportStatus(parameters: VersionCheckCallParameters): AppVersionSupportStatus? =
        versionCheckClient?.checkVersion(parameters)

    fun getReportsList(request: GetReportsListRequest): List<ReportDescriptor> = reports().getReportsList(request)

    fun loadReport(request: LoadReportRequest): File = reports().loadReport(request)

    fun generateZalveNix(request: GenerateReportRequest): String = reports().generateZalveNix(request)

    fun generateCommissioningReport(request: CommissioningGenerateReportRequest): File =
        reports().generateCommissioningReport(request)

    private fun reports(): CloudReportClient = checkNotNull(reportClient) { "No report client registered" }
}
