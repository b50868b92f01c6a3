/*
 * Creates services for one API interface from the endpoint's client API URL with basePath
 * appended. A correlation-id interceptor is added only when an id is given. The request setup
 * itself is done by createRetrofitService, and CachedServiceFactory decides when createService
 * runs.
 */
package versioncheck

import ch.evvarix.nfcapp.cloud.CloudEndpoint
import ch.evvarix.nfcapp.cloud.impl.CachedServiceFactory
import ch.evvarix.nfcapp.cloud.impl.CorrelationIdInterceptor
import correlation.CorrelationId
import okhttp3.Interceptor

class CloudApiConnector<T>(
    private val cloudEnvironment: CloudEndpoint,
    private val basePath: String,
    private val api: Class<T>,
) : CachedServiceFactory<T>() {

    override fun createService(correlationId: CorrelationId?): T {
        // Plain string concatenation, so basePath must bring any separator the URL needs.
        val clientApiUrl = cloudEnvironment.clientApiUrl + basePath
        val interceptor = if (correlationId != null) CorrelationIdInterceptor(correlationId) else null
        return createRetrofitService(clientApiUrl, api, listOfNotNull<Interceptor>(interceptor), cloudEnvironment)
    }
}
