/*
 * Retrofit interface that fetches a binary by key as a raw, unconverted HTTP response body.
 */
package ch.evvarix.cloud.server.deviceapi.base.client;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Path;

import okhttp3.ResponseBody;

public interface DeviceBinaryDownloadApiClient {

	@GET("download/{key}")
	Call<ResponseBody> download(@Path("key") String key);

}
