/*
 * OkHttp interceptor that stamps each outgoing request with one fixed correlation id in the
 * X-Correlation-ID header, replacing any value already set.
 */
package ch.evvarix.nfcapp.cloud.impl

import correlation.CorrelationId
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class CorrelationIdInterceptor(private val correlationId: CorrelationId) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request: Request = chain.request()
        // Only this header changes; method, URL and body are carried over by newBuilder.
        val authRequest = request.newBuilder()
            .header(CORRELATION_ID_HEADER_NAME, correlationId.value)
            .build()

        return chain.proceed(authRequest)
    }

    private companion object {
        private const val CORRELATION_ID_HEADER_NAME = "X-Correlation-ID"
    }
}
