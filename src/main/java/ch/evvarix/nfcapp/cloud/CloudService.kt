/*
 * Keeps the app's cloud session and user, and wraps the client API calls for devices, transfers,
 * group members and analytics. The session is restored from the persisted user when the service is
 * built and again on each setUser call, which is where session and user stay in step. Server calls
 * take a client from the factory per correlation id and run through the inherited executeCall. An
 * auth error leads to logOut, and a token refresh writes the new tokens back to the persisted
 * user. Login, logout and a failed user-info load all end in clearSession, which wipes the stored
 * users.
 */
package ch.evvarix.nfcapp.cloud

import sync.SyncEventType
import ch.evvarix.cloud.server.clientapi.v3.client.ClientApiV3Client
import ch.evvarix.cloud.server.clientapi.v3.to.DeviceAddArgsV3
import ch.evvarix.cloud.server.clientapi.v3.to.DeviceAddOperationV3
import ch.evvarix.cloud.server.clientapi.v3.to.DeviceApiAccessRequestV3
import ch.evvarix.cloud.server.clientapi.v3.to.DeviceApiAccessV3
import ch.evvarix.cloud.server.clientapi.v3.to.DeviceListFilterV3
import ch.evvarix.cloud.server.clientapi.v3.to.DeviceMetadataV3
import ch.evvarix.cloud.server.clientapi.v3.to.DeviceResetArgsV3
import ch.evvarix.cloud.server.clientapi.v3.to.DeviceResetOperationV3
import ch.evvarix.cloud.server.clientapi.v3.to.DeviceTransferResultV3
import ch.evvarix.cloud.server.clientapi.v3.to.DeviceV3
import ch.evvarix.cloud.server.clientapi.v3.to.ResourceRefV3
import ch.evvarix.cloud.server.clientapi.v3.to.ResultListV3
import ch.evvarix.cloud.server.clientapi.v3.to.TransferRequestV3
import ch.evvarix.cloud.server.clientapi.v3.to.TransferResponseV3
import ch.evvarix.cloud.server.clientapi.v3.to.UserGroupMemberV3
import ch.evvarix.cloud.server.clientapi.v3.to.UserV3
import ch.evvarix.nfcapp.analytics.AssistantEventLogBody
import ch.evvarix.nfcapp.analytics.AssistantEventLogEntry
import ch.evvarix.nfcapp.cloud.impl.ApiCredential
import ch.evvarix.nfcapp.cloud.impl.CloudConnector
import ch.evvarix.nfcapp.cloud.impl.CloudUser
import ch.evvarix.nfcapp.cloud.impl.OAuthCloudApiFactory
import ch.evvarix.nfcapp.persistence.UserStore
import ch.evvarix.nfcapp.persistence.UserStore.Companion.isRealUser
import ch.evvarix.nfcapp.persistence.UserStore.Companion.isTechnicalUser
import ch.evvarix.nfcapp.ui.activities.ActivityStatus
import ch.ergon.android.util.Logger2
import correlation.CorrelationId
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Response
import com.squareup.otto.Bus
import java.util.Date
import java.util.HashMap

/**
 * Takes the API factory, a network-availability check, the user store and an event bus, and
 * reports auth events back to the factory as its CloudConnector.
 */
open class CloudService(
		private val clientApiFactory: OAuthCloudApiFactory<ClientApiV3Client>,
		private val networkStateListener: CloudAvailability,
		private val persistenceFacade: UserStore,
		private val eventBus: Bus) : CloudConnector() {

	/**
	 * Null means logged out. A technical user without a token is also kept here, so isLoggedIn is
	 * true for it as well.
	 */
	private var currentUser: CloudUser? = null

	init {
		setUser(persistenceFacade.currentUser)
	}

	/**
	 * Picks one of three ways to set up the session: a user with an access token resumes that
	 * token pair, a technical user logs in with the stored settings, and anything else clears the
	 * session and drops the user.
	 */
	private fun setUser(user: CloudUser?) {
		var newUser = user
		if (newUser != null && newUser.getAccessToken() != null) {
			clientApiFactory.restoreSession(newUser.getAccessToken(), newUser.getRefreshToken(), this)
		} else if (newUser.isTechnicalUser()) {
			clientApiFactory.loginWithStoredSettings(this)
		} else {
			// Clears both the token pair and the user credentials, so no earlier session stays
			// active once the user is dropped.
			clientApiFactory.restoreSession(null, null, this)
			clientApiFactory.loginWithUserCredentials(null, null, this)
			newUser = null
		}
		currentUser = newUser
	}

	private fun apiClient(correlationId: CorrelationId?): ClientApiV3Client {
		return clientApiFactory.getService(correlationId)
	}

	/**
	 * Fetches one page of group members starting at offset and returns null when there is no
	 * response.
	 */
	private fun requestUserGroupMembers(groupID: String, offset: Int, correlationId: CorrelationId?): ResultListV3<*, *>? {
		val userGroupMembers = apiClient(correlationId).getUserGroupMembers(groupID, offset, null, null, null)

		val response = executeCall(userGroupMembers)

		return response?.body() as ResultListV3<*, *>?
	}

	val user: CloudUser?
		get() = currentUser

	fun logOut() {
		// This is read before clearSession, because clearSession sets currentUser to null, and it
		// makes the LOG_OUT event go out only when a real user was logged in.
		val wasLoggedIn = currentUser.isRealUser()
		clearSession()
		if (wasLoggedIn) {
			eventBus.post(ActivityStatus(SyncEventType.LOG_OUT))
		}
	}

	fun requestDeviceApiAccess(cloudDevice: CloudDevice, correlationId: CorrelationId?): DeviceApiAccessV3 {
		// The app id credential is created once and saved under "AppId", so every later access
		// request sends the same secret.
		var apiCredential: ApiCredential? = persistenceFacade.findById("AppId")

		if (apiCredential == null) {
			apiCredential = ApiCredential.create("AppId")
			persistenceFacade.save(apiCredential)
		}
		val appId = apiCredential!!.getSecret()

		val api = DeviceApiAccessRequestV3.Api("device-api", null)
		val nfcId = cloudDevice.getNfcId()
		val sic = cloudDevice.getSic()
		val serialNumber = cloudDevice.getSerialNumber()
		val connectionTime = cloudDevice.getConnectionTime()
		var softwareModuleVersions = cloudDevice.getRegistrationData()?.softwareModuleVersions
		// Missing module versions are sent as an empty map, never as null.
		if (softwareModuleVersions == null) {
			softwareModuleVersions = emptyMap()
		}
		val cloudRepresentation = cloudDevice.getRegistrationData()?.dataProfileId?.cloudRepresentation
		val device = DeviceApiAccessRequestV3.Device(nfcId, sic, serialNumber, connectionTime, softwareModuleVersions, cloudRepresentation)

		val request = DeviceApiAccessRequestV3(appId, api, device)

		val call = apiClient(correlationId).postDeviceApiAccessRequest(request)

		val response = executeCall(call) as Response<DeviceApiAccessV3>

		return response.body()!!
	}

	fun resetDevice(cloudDevice: CloudDevice, correlationId: CorrelationId?): Boolean {
		val args = DeviceResetArgsV3(cloudDevice.getNfcId(), cloudDevice.getSic())

		val call = apiClient(correlationId).postDeviceReset(DeviceResetOperationV3(args))

		val response = executeCall<Any>(call)

		return response != null && response.isSuccessful
	}

	fun sendAnalyticsEvent(timestamp: Long, payload: AssistantEventLogEntry?) {
		val body = AssistantEventLogBody(timestamp, payload)

		val call = apiClient(CorrelationId()).postClientLog("app", "android-zoneEase-release", "assistant-app-analytics", body)

		executeCall(call)
	}

	fun saveUser(user: CloudUser) {
		setUser(user)
		// The session is switched before the user is stored, so the in-memory tokens and the
		// persisted user agree.
		persistenceFacade.replaceUser(user)
	}

	/**
	 * Returns true when the transfer request is already ACCEPTED. Otherwise, if accept is set, it
	 * puts the ACCEPTED state and returns that result's isTransferred. Every other case returns
	 * false.
	 */
	fun transferDevice(groupId: String?, deviceId: String?, withData: Boolean, accept: Boolean, correlationId: CorrelationId?): Boolean {
		val request = TransferRequestV3(groupId, withData)

		val call = apiClient(correlationId).postTransferRequest(deviceId, request)

		val response = executeCall<Any>(call) as Response<*>?
		var body = response?.body()

		if (body is TransferResponseV3) {
			val transferResponse = body

			if (transferResponse.state == "ACCEPTED") {
				return true
			} else if (accept) {
				// The state is sent as a plain-text body, not as JSON.
				val requestBody = "ACCEPTED".toRequestBody("text/plain".toMediaType())

				val putDeviceTransferStateCall = apiClient(correlationId).putDeviceTransferState(transferResponse.transferId, requestBody)

				val putDeviceTransferStateResponse = executeCall<Any>(putDeviceTransferStateCall) as Response<*>?

				body = putDeviceTransferStateResponse?.body()

				if (body is DeviceTransferResultV3) {
					body = body as DeviceTransferResultV3?
				} else {
					body = null
				}

				return if (body != null) {
					body!!.isTransferred
				} else {
					false
				}
			} else {
				return false
			}

		} else {
			return false
		}
	}

	fun updateDeviceMetadata(deviceID: String?, metadataV3: DeviceMetadataV3?, correlationId: CorrelationId?) {
		val call = apiClient(correlationId).postDeviceMetadata(deviceID, metadataV3)

		executeCall<Any>(call)
	}

	public override fun onAuthError(errorCode: Int) {
		logOut()
	}

	override fun onTokenRefreshed() {
		// Only a current user gets the refreshed tokens and a new last-login time, and is then
		// stored again.
		if (currentUser != null) {
			currentUser!!.setAccessToken(clientApiFactory.accessToken)
			currentUser!!.setRefreshToken(clientApiFactory.refreshToken)
			currentUser!!.setLastLogin(Date())
			persistenceFacade.replaceUser(currentUser!!)
		}
	}

	@Throws(AuthenticationException::class)
	protected fun checkAuthentication() {
		// A session is valid with an access token or with a stored technical user. A failure
		// forces a logout only when the network is available, and it throws in both cases.
		if (clientApiFactory.accessToken == null && !persistenceFacade.hasTechnicalUser()) {
			if (networkStateListener.isAvailable()) {
				logOut()
			}
			throw AuthenticationException("Invalid token")
		}
	}

	fun addDevice(serialNumber: String?, claimingClearance: String?, groupId: String?, timestamp: Date?, correlationId: CorrelationId?): ResourceRefV3.DeviceRefV3? {
		val args = DeviceAddArgsV3()
		args.setAuthorizationCode(claimingClearance)
		args.setSerialNumber(serialNumber)
		// Group and timestamp are set only when given, so null leaves them out of the request.
		if (groupId != null) {
			args.setGroupId(groupId)
		}
		if (timestamp != null) {
			args.setTimestamp(timestamp)
		}

		val operation = DeviceAddOperationV3(args)
		val call = apiClient(correlationId).addDevice(operation)
		val response = executeCall(call) as Response<ResourceRefV3.DeviceRefV3>?

		return response?.body()
	}

	@Throws(CloudException::class)
	fun getGroupMembers(groupID: String, correlationId: CorrelationId?): List<CloudGroupMember> {
		return collectAllPages({ groupId: String, offset: Int -> requestUserGroupMembers(groupId, offset, correlationId) }, groupID)
	}

	@Throws(CloudException::class)
	fun collectAllPages(function: (String, Int) -> ResultListV3<*, *>?, groupId: String): List<CloudGroupMember> {
		try {
			val cloudGroupMembers = ArrayList<CloudGroupMember>()
			var totalCount: Long
			var currentOffset = 0
			var hasMorePages = true
			while (hasMorePages) {
				val cloudListResult = function(groupId, currentOffset)

				// a null page result ends the paging
				if (cloudListResult != null) {
					val cloudGroupMemberList =
							if (cloudListResult.getData() != null)
								cloudListResult
										.getData()!!
										.filter { m -> (m as UserGroupMemberV3).id != null && m.roles != null }
										.map { m -> CloudGroupMember((m as UserGroupMemberV3).id, m.roles) }
							else
								emptyList()
					cloudGroupMembers.addAll(cloudGroupMemberList)
					// The offset grows by the raw page size, members that were filtered out
					// included, so the next request lines up with the server's paging.
					currentOffset += if (cloudListResult.getData() == null) 0 else cloudListResult.getData()!!.size
					totalCount = if (cloudListResult.getPaging() == null) 0L else cloudListResult.getPaging().total
					// With a total of 120 and pages of 50, the offset goes 0, 50, 100, 120 and
					// stops at 120. A total of zero or a missing paging block stops after the
					// first page.
					hasMorePages = totalCount != 0L && cloudListResult.getData() != null && !cloudListResult.getData()!!.isEmpty() && currentOffset < totalCount
				} else {
					hasMorePages = false
				}
			}
			return cloudGroupMembers
		} catch (e: CloudException) {
			// a 404 yields an empty member list
			if (e.errorCode == 404) {
				return emptyList()
			}
			throw e
		}
	}

	fun getClientApiFactory(): OAuthCloudApiFactory<ClientApiV3Client> {
		return clientApiFactory
	}

	fun getDevices(
			serialNumber: String?, groupId: String?, correlationId: CorrelationId?): ResultListV3<DeviceV3, DeviceListFilterV3> {
		val map = HashMap<String, String>()
		// Only the filters that are given become query parameters, so with neither filter the call
		// lists devices with no filter.
		if (serialNumber != null) {
			map["search"] = serialNumber
		}
		if (groupId != null) {
			map["owner"] = groupId
		}

		val call = apiClient(correlationId).getDevices(map)

		return (executeCall(call) as Response<ResultListV3<DeviceV3, DeviceListFilterV3>>).body()!!
	}

	val isLoggedIn: Boolean
		get() = currentUser != null

	fun reloadUserInfo(correlationId: CorrelationId?): Boolean {
		// Reloads the persisted user. It returns false when there is none or when the user-info
		// load fails, which also drops the user and the session.
		setUser(persistenceFacade.currentUser)
		val user = currentUser
		return if (user != null) {
			// When offline, the stored user is kept and the call returns true without reaching the
			// server.
			if (networkStateListener.isAvailable()) {
				try {
					loadUserInfo(correlationId)
				} catch (e: CloudException) {
					setUser(null)
					clientApiFactory.restoreSession(null, null, this)
					LOGGER.debug(e, "Could not load user info")
					return false
				}
			}
			true
		} else {
			false
		}
	}

	fun loadUserInfo(correlationId: CorrelationId?): CloudUser {
		val userInfoCall = apiClient(correlationId).user
		val userInfoResponse = executeCall(userInfoCall)
		val userV3 = userInfoResponse?.body() as UserV3
		val user = CloudUser(userV3)
		// The tokens come from the factory's current session, so the stored user keeps whatever
		// the last login or refresh produced.
		user.setAccessToken(clientApiFactory.accessToken)
		user.setRefreshToken(clientApiFactory.refreshToken)
		user.setLastLogin(Date())
		saveUser(user)
		return user
	}

	@Throws(CloudException::class)
	fun login(username: String, password: String, correlationId: CorrelationId?) {
		// Client credentials are set first and the user login second. After that, loadUserInfo
		// confirms the session and posts the login event on success.
		clientApiFactory.loginWithClientCredentials("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET", this)
		clientApiFactory.loginWithUserCredentials(username, password, this)

		try {
			loadUserInfo(correlationId)
			eventBus.post(CloudConstants())
		} catch (e: CloudException) {
			// A failed user-info load wipes the half-built session before the exception is
			// rethrown.
			clearSession()
			throw e
		}
	}

	open fun clearSession() {
		persistenceFacade.clearUsers()
		setUser(null)
	}

	/**
	 * A group member's user id paired with that member's roles in the group; members missing
	 * either value are never built.
	 */
	data class CloudGroupMember(val userId: String, val rolesInGroup: List<String>)

	companion object {
		private val LOGGER = Logger2.LogTag(CloudService::class.java)
	}
}
