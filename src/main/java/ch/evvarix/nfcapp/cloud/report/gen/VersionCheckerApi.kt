/*
 * Declares a Retrofit GET that puts app, platform and version into the URL path and parses the
 * reply as an AppVersionSupportStatusV1.
 */
package ch.evvarix.nfcapp.cloud.report.gen

import ch.evvarix.nfcapp.cloud.report.gen.model.AppVersionSupportStatusV1
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

interface VersionCheckerApi {
    @GET("api/v1/checkAppVersion/{app}/{platform}/{version}")
    fun checkAppVersion(@Path("app") app: String, @Path("platform") platform: String, @Path("version") version: String): Call<AppVersionSupportStatusV1>

}
