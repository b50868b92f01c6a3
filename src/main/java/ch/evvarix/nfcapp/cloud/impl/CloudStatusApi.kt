package ch.evvarix.nfcapp.cloud.impl

import ch.evvarix.nfcapp.cloud.CloudStatusInfo
import retrofit2.Call
import retrofit2.http.GET

/**
 * The cloud's status page (incidents and maintenance), relative to the STATUS_API endpoint.
 */
interface CloudStatusApi {
    @GET("status")
    fun getStatus(): Call<CloudStatusInfo>
}
