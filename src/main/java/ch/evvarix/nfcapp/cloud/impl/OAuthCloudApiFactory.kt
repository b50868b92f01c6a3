/*
 * Creates cached Retrofit clients for one API path under the endpoint's client API URL. A
 * TokenInterceptor session is attached to each client as its auth interceptor. Every login or
 * restore method clears the service cache, updates the single shared AuthSettings and replaces the
 * session. Services built afterwards by getService then carry the new session, and the token
 * getters read from it.
 */
package ch.evvarix.nfcapp.cloud.impl

import app.auth.AuthErrorHandler
import app.auth.AuthSettings
import app.auth.TokenInterceptor
import ch.evvarix.nfcapp.cloud.CloudEndpoint
import ch.evvarix.nfcapp.cloud.CloudService
import correlation.CorrelationId

class OAuthCloudApiFactory<T>(
    val cloudEnvironment: CloudEndpoint,
    private val oAuthSettings: AuthSettings,
    private val basePath: String,
    private val apiClass: Class<T>,
    private val oAuthErrorHandler: AuthErrorHandler
) : CachedServiceFactory<T>() {

    var session: TokenInterceptor? = null
        private set

    /**
     * apply changes the injected settings object and returns that same instance, so every session
     * built from it shares this state.
     */
    private fun applyClientCredentials(clientId: String, clientSecret: String): AuthSettings = oAuthSettings.apply {
        this.clientId = clientId
        this.clientSecret = clientSecret
    }

    private fun applyUserCredentials(username: String?, password: String?): AuthSettings = oAuthSettings.apply {
        // User login turns off the client-secret flag and drops stored tokens before setting the
        // username and password.
        hasClientSecret = false
        clearTokens()
        this.username = username
        this.password = password
    }

    private fun applyTokens(accessToken: String?, refreshToken: String?): AuthSettings = oAuthSettings.apply {
        // Restoring from tokens clears stored credentials before setting the token pair.
        clearCredentials()
        this.accessToken = accessToken
        this.refreshToken = refreshToken
    }

    /**
     * Plain concatenation with no separator added: a client API URL "x/" and base path "api" give
     * "x/api".
     */
    val baseUrl: String
        get() = cloudEnvironment.clientApiUrl + basePath

    /**
     * Null whenever no session exists, for example after restoreSession was given a null access
     * token.
     */
    val accessToken: String?
        get() = session?.accessToken

    val refreshToken: String?
        get() = session?.refreshToken

    override fun createService(correlationId: CorrelationId?): T {
        return createRetrofitService(
            cloudEnvironment.clientApiUrl + basePath,
            apiClass,
            createInterceptors(session, correlationId),
            cloudEnvironment
        )
    }

    fun loginWithClientCredentials(clientId: String, clientSecret: String, cloudClientApiConnector: CloudService) {
        // Cached services hold the interceptor list built from the previous session, so the cache
        // is emptied before the session changes.
        clearCache()

        session = TokenInterceptor(applyClientCredentials(clientId, clientSecret), cloudEnvironment, cloudClientApiConnector, oAuthErrorHandler)
    }

    fun loginWithUserCredentials(username: String?, password: String?, cloudClientApiConnector: CloudService) {
        clearCache()

        session = TokenInterceptor(applyUserCredentials(username, password), cloudEnvironment, cloudClientApiConnector, oAuthErrorHandler)
    }

    fun loginWithStoredSettings(cloudClientApiConnector: CloudService) {
        clearCache()

        oAuthSettings.clearCredentials()
        oAuthSettings.clearTokens()
        // Stored-settings login clears credentials and tokens, then sets the client-secret flag to
        // true before the session is built.
        oAuthSettings.hasClientSecret = true

        session = TokenInterceptor(oAuthSettings, cloudEnvironment, cloudClientApiConnector, oAuthErrorHandler)
    }

    fun restoreSession(accessToken: String?, refreshToken: String?, cloudConnector: CloudConnector) {
        clearCache()

        // A null access token leaves the session null. Services created later then get no auth
        // interceptor, because createInterceptors drops the null.
        session = accessToken?.let { TokenInterceptor(applyTokens(it, refreshToken), cloudEnvironment, cloudConnector, oAuthErrorHandler) }
    }
}
