/*
 * Retrofit interface through which a device posts an update inquiry and receives an update
 * proposal, both converted by the creating Retrofit instance.
 */
package ch.evvarix.cloud.server.deviceapi.base.client;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.POST;

import ch.evvarix.cloud.server.deviceapi.base.to.UpdateInquiry;
import ch.evvarix.cloud.server.deviceapi.base.to.UpdateProposal;

public interface DeviceUpdateApiClient {

	@POST("update")
	Call<UpdateProposal> inquiry(@Body UpdateInquiry request);

}
