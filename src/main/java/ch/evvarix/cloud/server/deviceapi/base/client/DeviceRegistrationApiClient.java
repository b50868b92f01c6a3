/*
 * Retrofit interface for device registration. It posts the request object, serialized by the
 * Retrofit instance's converter, to the relative path "registration" and returns the typed
 * response.
 */
package ch.evvarix.cloud.server.deviceapi.base.client;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.POST;

import ch.evvarix.cloud.server.deviceapi.base.to.DeviceRegistrationRequest;
import ch.evvarix.cloud.server.deviceapi.base.to.DeviceRegistrationResponse;

public interface DeviceRegistrationApiClient {

	@POST("registration")
	Call<DeviceRegistrationResponse> registerDevice(
			@Body DeviceRegistrationRequest request);

}
