/*
 * Retrofit interface for the second version of the device API. It covers reading API and device
 * information, uploads a device makes about itself, and the task queue a device polls and reports
 * results to. Each method returns a Call that sends nothing until the caller executes or enqueues
 * it. Paths resolve against the base URL of the Retrofit instance that creates the client.
 */
package ch.evvarix.cloud.server.deviceapi.v2.client;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import ch.evvarix.cloud.server.deviceapi.v2.to.ApiInfoV2;
import ch.evvarix.cloud.server.deviceapi.v2.to.ClaimingClearanceRequestV2;
import ch.evvarix.cloud.server.deviceapi.v2.to.ClaimingClearanceV2;
import ch.evvarix.cloud.server.deviceapi.v2.to.DeviceDataV2;
import ch.evvarix.cloud.server.deviceapi.v2.to.DeviceInfoV2;
import ch.evvarix.cloud.server.deviceapi.v2.to.DeviceNetworkV2;
import ch.evvarix.cloud.server.deviceapi.v2.to.TaskExecutionResultV2;
import ch.evvarix.cloud.server.deviceapi.v2.to.TaskListV2;
import ch.evvarix.cloud.server.deviceapi.v2.to.TaskV2;
import ch.evvarix.cloud.server.deviceapi.v2.to.TransferRequestV2;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public interface DeviceApiV2Client {

	@GET("api-info")
	Call<ApiInfoV2> getApiInfo();

	@GET("devices/{deviceId}")
	Call<DeviceInfoV2> getDevice(@Path("deviceId") String deviceId);

	@POST("devices/{deviceId}/claimingClearance")
	Call<ClaimingClearanceV2> postClaimingClearanceRequest(
			@Path("deviceId") String deviceId,
			@Body ClaimingClearanceRequestV2 request);

	@POST("devices/{deviceId}/data")
	Call<Void> postDeviceData(
			@Path("deviceId") String deviceId,
			@Body DeviceDataV2 data);

	/**
	 * Log text is sent as a LogBody, so Retrofit passes it through unconverted with a plain-text
	 * content type. env and type only fill URL path segments.
	 */
	@POST("devices/{deviceId}/logs/{env}/{type}")
	Call<Void> postDeviceLog(
			@Path("deviceId") String deviceId,
			@Path("env") String env,
			@Path("type") String type,
			@Body LogBody body);

	@POST("devices/{deviceId}/networks")
	Call<Void> postDeviceNetwork(
			@Path("deviceId") String deviceId,
			@Body DeviceNetworkV2 network);

	@POST("devices/{deviceId}/transfer")
	Call<Void> postDeviceTransfer(
			@Path("deviceId") String deviceId,
			@Body TransferRequestV2 transfer);

	/**
	 * limit is an int, so it can never be null and is always sent as a query parameter.
	 */
	@GET("devices/{deviceId}/tasks")
	Call<TaskListV2> getDeviceTaskList(@Path("deviceId") String deviceId, @Query("limit") int limit);

	/**
	 * Overload that sends no limit parameter at all.
	 */
	@GET("devices/{deviceId}/tasks")
	Call<TaskListV2> getDeviceTaskList(@Path("deviceId") String deviceId);

	@GET("devices/{deviceId}/tasks/{taskId}")
	Call<TaskV2> getDeviceTask(@Path("deviceId") String deviceId, @Path("taskId") String taskId);

	@PUT("devices/{deviceId}/tasks/{taskId}/executionResult")
	Call<Void> putDeviceTaskExecutionResult(
			@Path("deviceId") String deviceId, @Path("taskId") String taskId, @Body TaskExecutionResultV2 result);

	/**
	 * Subclasses must implement writeTo and should encode the text in the charset that charset()
	 * returns, so the declared header matches the bytes.
	 */
	public abstract class LogBody extends RequestBody {

		@Override
		public MediaType contentType() {
			// With the default charset this yields "text/plain; charset=utf-8". MediaType.get
			// throws IllegalArgumentException if an overriding charset() produces a malformed
			// value.
			return MediaType.get("text/plain; charset=" + charset());
		}

		/**
		 * Override to declare a different charset; contentType builds its header from this value.
		 */
		public String charset() {
			return "utf-8";
		}

	};

}
