/*
 * Retrofit interface for internal calls that set a device's display name and create data profiles.
 * Callers pass prebuilt raw bodies, so no converter touches the payload.
 */
package ch.evvarix.cloud.server.deviceapi.internal;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

import okhttp3.RequestBody;

public interface InternalDeviceApiClient {

	/**
	 * Returns Void, so only the HTTP status tells the caller whether the name was stored.
	 */
	@PUT("devices/{deviceId}/displayname")
	public Call<Void> putDisplayName(
			@Path("deviceId") String deviceId,
			@Body RequestBody body);

	@POST("dataprofiles")
	public Call<Void> postDataProfile(
			@Body RequestBody body);

}
