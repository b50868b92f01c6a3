/*
 * OkHttp interceptor that rewrites each outgoing request to carry a fixed Authorization value and
 * a JSON Accept header, then sends the rebuilt copy down the chain.
 */
package ch.evvarix.nfcapp.cloud.impl

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * Adds the Authorization header and defines Accept to application/json
 */
class AuthHeaderInterceptor(private val authorization: String) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request: Request = chain.request()
        // header() replaces any existing value with the same name instead of adding a second one.
        val authRequest: Request = request
            .newBuilder()
            .header("Authorization", authorization)
            .header("Accept", "application/json;charset=UTF-8")
            .method(request.method, request.body)
            .build()

        return chain.proceed(authRequest)
    }
}
