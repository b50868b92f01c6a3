/*
 * Builds Retrofit services and keeps up to five of them, keyed by correlation id. Subclasses
 * implement createService, usually by combining createInterceptors with createRetrofitService.
 * getService returns the cached instance for an id or creates and stores a new one, holding the
 * instance lock. clearCache takes the same lock and drops every entry, so the next call builds a
 * fresh service.
 */
package ch.evvarix.nfcapp.cloud.impl

import ch.evvarix.nfcapp.cloud.CloudEndpoint
import com.google.gson.GsonBuilder
import correlation.CorrelationId
import okhttp3.Interceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

abstract class CachedServiceFactory<T> {
    protected abstract fun createService(correlationId: CorrelationId?): T

    /**
     * The auth interceptor comes first and the correlation interceptor second. Null entries are
     * dropped, so with neither present the list is empty.
     */
    protected fun createInterceptors(authInterceptor: Interceptor?, correlationId: CorrelationId?): List<Interceptor> {
        return listOfNotNull(
            authInterceptor,
            correlationId?.let { CorrelationIdInterceptor(it) }
        )
    }

    protected fun <S> createRetrofitService(
        url: String,
        serviceClass: Class<S>,
        interceptors: List<Interceptor>,
        cloudEnvironment: CloudEndpoint
    ): S {
        // Retrofit rejects a base URL that has a path but no trailing slash, so "api/v1" becomes
        // "api/v1/". A URL that already ends in "/" is kept unchanged.
        val endpoint = if (url.endsWith("/")) url else "$url/"
        val client = OkHttpClientFactory().buildClient(interceptors, cloudEnvironment)

        return Retrofit.Builder()
            .baseUrl(endpoint)
            .addConverterFactory(GsonConverterFactory.create(
                GsonBuilder()
                    .serializeNulls()
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                    .create()))
            .client(client)
            .build()
            .create(serviceClass)
    }

    fun getService(correlationId: CorrelationId?): T = synchronized(this) {
        val key = CorrelationIdKey(correlationId)
        cache[key] ?: run {
            // Evict the oldest entry once the cache is full
            if (cache.size == MAX_CACHE_SIZE) {
                // mutableMapOf keeps insertion order, so the first key is the oldest entry. With
                // five cached ids, a sixth distinct id removes the first one stored before adding
                // itself.
                cache.remove(cache.keys.first())
            }

            createService(correlationId).also { cache[key] = it }
        }
    }

    protected fun clearCache(): Unit = synchronized(this) {
        cache.clear()
    }

    private val cache: MutableMap<CorrelationIdKey, T> = mutableMapOf()

    /**
     * The key is compared by the wrapped id's equality. All calls with a null id share one cached
     * service.
     */
    private data class CorrelationIdKey(
        val correlationId: CorrelationId?
    )

    private companion object {
        private const val MAX_CACHE_SIZE = 5
    }
}
