/*
 * Supplies DeviceApiV2Client Retrofit services to the caching base class. Each service gets an
 * Authorization interceptor built from the authentication type and credentials, plus whatever
 * createInterceptors adds for the correlation id. It also gets the endpoint resolved here and the
 * TLS setup of the given CloudEndpoint.
 */
package ch.evvarix.nfcapp.cloud.impl

import ch.evvarix.cloud.server.clientapi.v3.to.DeviceApiAccessV3
import ch.evvarix.cloud.server.deviceapi.v2.client.DeviceApiV2Client
import ch.evvarix.nfcapp.cloud.CloudEndpoint
import correlation.CorrelationId
import okhttp3.Interceptor
import java.net.MalformedURLException
import java.net.URL

/**
 * Http client service factory for DeviceApiV2Client instances
 */
class DeviceApiClientFactory(
    private val apiEndpoint: String,
    private val authentication: DeviceApiAccessV3.Authentication,
    private val cloudEnvironment: CloudEndpoint
) : CachedServiceFactory<DeviceApiV2Client>() {

    private fun buildAuthInterceptor(authentication: DeviceApiAccessV3.Authentication): Interceptor {
        // For example, type "Bearer" with credentials "abc" gives the header value "Bearer abc".
        val authHeaderValue = "${authentication.type} ${authentication.credentials}"
        return AuthHeaderInterceptor(authHeaderValue)
    }

    private fun resolveEndpoint(): String {
        // An endpoint containing "localhost" anywhere is rewritten onto the client API host; any
        // other endpoint is used unchanged.
        return if (apiEndpoint.contains("localhost"))
            resolveProxyEndpoint()
        else
            apiEndpoint
    }

    private fun resolveProxyEndpoint(): String {
        return try {
            val clientUrl = URL(cloudEnvironment.clientApiUrl)
            val deviceApiUrl = URL(apiEndpoint)
            // Scheme, host and port come from clientApiUrl and only the path comes from
            // apiEndpoint, so a query string on apiEndpoint is dropped; a port of -1 means the
            // scheme's default.
            val proxyDeviceApiUrl = URL(clientUrl.protocol, clientUrl.host, clientUrl.port, deviceApiUrl.path)
            proxyDeviceApiUrl.toString()
        } catch (e: MalformedURLException) {
            e.printStackTrace()
            // If either URL cannot be parsed, the localhost endpoint is returned unchanged.
            apiEndpoint
        }
    }

    override fun createService(correlationId: CorrelationId?): DeviceApiV2Client {
        return createRetrofitService(
            resolveEndpoint(),
            DeviceApiV2Client::class.java,
            createInterceptors(buildAuthInterceptor(authentication), correlationId),
            cloudEnvironment
        )
    }
}
