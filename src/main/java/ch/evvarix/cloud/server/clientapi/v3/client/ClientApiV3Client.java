/*
 * Declares the client API calls as a Retrofit interface. Each method only builds a Call, and no
 * request is sent until that Call is executed or enqueued. Path placeholders are filled from the
 * @Path arguments, and annotated bodies go through the configured converter. The one exception is
 * putDeviceTransferState, which takes a ready-made RequestBody. Two calls work as a pair:
 * postTransferRequest returns a transferId, and putDeviceTransferState uses that id in its path.
 */
package ch.evvarix.cloud.server.clientapi.v3.client;

import ch.evvarix.cloud.server.clientapi.v3.to.DeviceAddOperationV3;
import ch.evvarix.cloud.server.clientapi.v3.to.DeviceApiAccessRequestV3;
import ch.evvarix.cloud.server.clientapi.v3.to.DeviceApiAccessV3;
import ch.evvarix.cloud.server.clientapi.v3.to.DeviceListFilterV3;
import ch.evvarix.cloud.server.clientapi.v3.to.DeviceMetadataV3;
import ch.evvarix.cloud.server.clientapi.v3.to.DeviceResetOperationV3;
import ch.evvarix.cloud.server.clientapi.v3.to.DeviceTransferResultV3;
import ch.evvarix.cloud.server.clientapi.v3.to.DeviceV3;
import ch.evvarix.cloud.server.clientapi.v3.to.ResourceRefV3;
import ch.evvarix.cloud.server.clientapi.v3.to.ResultListV3;
import ch.evvarix.cloud.server.clientapi.v3.to.TransferRequestV3;
import ch.evvarix.cloud.server.clientapi.v3.to.TransferResponseV3;
import ch.evvarix.cloud.server.clientapi.v3.to.UserGroupMemberV3;
import ch.evvarix.cloud.server.clientapi.v3.to.UserV3;
import ch.evvarix.cloud.server.deviceapi.v2.client.DeviceApiV2Client;

import java.util.Map;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The cloud's client API (version 3): the signed-in user, user groups, devices and client logs.
 * Paths are relative to the client API base URL.
 */
public interface ClientApiV3Client {

	/**
	 * Takes no arguments, so the request carries only the fixed path and whatever the underlying
	 * HTTP client adds.
	 */
	@GET("user")
	Call<UserV3> getUser();

	/**
	 * A null offset, limit, sort or search is left out of the query.
	 */
	@GET("usergroups/{groupId}/members")
	Call<ResultListV3<UserGroupMemberV3, Object>> getUserGroupMembers(
			@Path("groupId") String groupId,
			@Query("offset") Integer offset,
			@Query("limit") Integer limit,
			@Query("sort") String sort,
			@Query("search") String search);

	/**
	 * The returned DeviceApiAccessV3 pairs a device id with the endpoint and authentication to use
	 * for that device.
	 */
	@POST("devices/apiaccess")
	Call<DeviceApiAccessV3> postDeviceApiAccessRequest(@Body DeviceApiAccessRequestV3 request);

	/**
	 * The result type is Void, so success or failure shows only in the response status.
	 */
	@POST("devices/operations/reset")
	Call<Void> postDeviceReset(@Body DeviceResetOperationV3 operation);

	@POST("logs/{source}/{env}/{type}")
	Call<Void> postClientLog(
			@Path("source") String source,
			@Path("env") String env,
			@Path("type") String type,
			@Body LogBody body);

	/**
	 * The transferId in the response is the id that putDeviceTransferState expects in its path.
	 */
	@POST("devices/{deviceId}/transfer")
	Call<TransferResponseV3> postTransferRequest(
			@Path("deviceId") String deviceId,
			@Body TransferRequestV3 request);

	/**
	 * A raw RequestBody bypasses the converter, so the caller chooses both the content and the
	 * media type.
	 */
	@PUT("transfers/{transferId}/state")
	Call<DeviceTransferResultV3> putDeviceTransferState(
			@Path("transferId") String transferId,
			@Body RequestBody state);

	/**
	 * The body is the DeviceMetadataV3 wrapper, which carries the datapoints map, not the map by
	 * itself.
	 */
	@POST("devices/{deviceId}/metadata")
	Call<Void> postDeviceMetadata(
			@Path("deviceId") String deviceId,
			@Body DeviceMetadataV3 metadata);

	/**
	 * The returned DeviceRefV3 holds the new device's id and href.
	 */
	@POST("devices")
	Call<ResourceRefV3.DeviceRefV3> addDevice(@Body DeviceAddOperationV3 operation);

	/**
	 * The filter map's entries ("search", "owner") become query parameters.
	 */
	@GET("devices")
	Call<ResultListV3<DeviceV3, DeviceListFilterV3>> getDevices(@QueryMap Map<String, String> filter);

	/**
	 * A plain-text log body, as the device API's.
	 */
	public abstract class LogBody extends DeviceApiV2Client.LogBody {
	}
}
