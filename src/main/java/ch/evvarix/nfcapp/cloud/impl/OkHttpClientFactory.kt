/*
 * Builds OkHttp clients for the cloud APIs. Each client gets the given interceptors, 30-second
 * connect and read timeouts, and, when both can be created, a TLS socket factory whose trust comes
 * from the CloudEndpoint's key store. If creating the trust manager or the SSL context fails, a
 * warning is logged and the client keeps OkHttp's default TLS setup. createLoggingClient wraps
 * such a client in a SocketFactory and sets any HttpLoggingInterceptor it holds to log headers
 * only.
 */
package ch.evvarix.nfcapp.cloud.impl

import ch.evvarix.nfcapp.cloud.CloudEndpoint
import ch.ergon.android.util.Logger2
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import app.socket.SocketFactory
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

class OkHttpClientFactory {

    /**
     * Any failure is logged and turned into null, so buildClient can fall back instead of
     * throwing.
     */
    private fun createSslSocketFactory(trustManager: X509TrustManager?): SSLSocketFactory? {
        try {
            val trustManagers: Array<TrustManager?> = arrayOf(trustManager)
            val sslContext = SSLContext.getInstance("TLS")
            sslContext.init(null, trustManagers, null)
            return sslContext.socketFactory
        } catch (e: Exception) {
            logger.warn("coud not create SSLSocketFactory", e)
        }

        return null
    }

    private fun createTrustManager(cloudEnvironment: CloudEndpoint): X509TrustManager? {
        val trustManagerFactoryAlgorithm = TrustManagerFactory.getDefaultAlgorithm()
        try {
            val trustManagerFactory = TrustManagerFactory.getInstance(trustManagerFactoryAlgorithm)
            trustManagerFactory.init(cloudEnvironment.keyStore)
            // Only the first trust manager is used; if it is not an X509TrustManager, the failed
            // cast is caught below like any other error.
            return trustManagerFactory.trustManagers[0] as X509TrustManager
        } catch (e: Exception) {
            logger.warn("coud not create custom X509TrustManager", e)
        }

        return null
    }

    fun buildClient(interceptors: List<Interceptor>, cloudEnvironment: CloudEndpoint): OkHttpClient {
        val clientBuilder = OkHttpClient.Builder()

        // Interceptors are added in list order, which is the order in which they run on each
        // request.
        interceptors.forEach { interceptor ->
            clientBuilder.addInterceptor(interceptor)
        }

        val customTrustManager = createTrustManager(cloudEnvironment)
        val trustSSLSocketFactory = createSslSocketFactory(customTrustManager)
        // Both are required because this OkHttp sslSocketFactory overload takes the factory and
        // its trust manager together.
        if (customTrustManager != null && trustSSLSocketFactory != null) {
            clientBuilder.sslSocketFactory(trustSSLSocketFactory, customTrustManager)
        }

        clientBuilder.connectTimeout(30, TimeUnit.SECONDS)
        clientBuilder.readTimeout(30, TimeUnit.SECONDS)

        return clientBuilder.build()
    }

    fun createLoggingClient(loggingInterceptor: Interceptor?, cloudEnvironment: CloudEndpoint): SocketFactory {

        // create a logging client instance which logs headers only.
        val loggingClient = SocketFactory(buildClient(listOfNotNull(loggingInterceptor), cloudEnvironment))
        // Whatever level a logging interceptor came with, it is set to HEADERS here, so request
        // and response bodies are not logged.
        loggingClient.client.interceptors.forEach { interceptor ->
            if (interceptor is HttpLoggingInterceptor) {
                interceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS)
            }
        }

        return loggingClient
    }

    companion object {
        private val logger = Logger2.LogTag(OkHttpClientFactory::class.java)
    }
}
