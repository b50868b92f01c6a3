/*
 * Adds an OAuth bearer token to outgoing OkHttp requests and renews it when the server answers
 * 401. intercept calls authorize, which fetches a token if none is cached, then retries once after
 * reauthenticate when the response is 401. fetchToken picks a refresh-token, client-credentials or
 * password grant, posts a URL-encoded form to the token endpoint and stores the returned tokens.
 * authorize and reauthenticate are synchronized on the interceptor, so concurrent requests share
 * one token state. Failures null the access token and surface as AuthException, which is recorded
 * for AuthErrorHandler when a refresh token is held.
 */
package app.auth

import ch.evvarix.nfcapp.cloud.CloudEndpoint
import ch.evvarix.nfcapp.cloud.impl.CloudConnector
import ch.evvarix.nfcapp.cloud.impl.OkHttpClientFactory
import ch.ergon.android.util.Logger2
import com.fasterxml.jackson.databind.ObjectMapper
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.URLEncoder
import java.nio.charset.Charset
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

class TokenInterceptor(settings: AuthSettings, cloudEnvironment: CloudEndpoint, private val cloudConnector: CloudConnector, oAuthErrorHandler: AuthErrorHandler) : Interceptor {
    private val authErrorHandler: AuthErrorHandler = oAuthErrorHandler
    /**
     * Used only for token requests, which are executed directly rather than through the chain
     * being intercepted.
     */
    private val httpClient: OkHttpClient = OkHttpClientFactory().buildClient(emptyList(), cloudEnvironment)

    private val tokenEndpoint = settings.tokenEndpoint

    /**
     * These values are copied once at construction. Later changes to AuthSettings, including
     * clearCredentials or clearTokens, do not reach this interceptor, which tracks its own tokens
     * below.
     */
    private val username = settings.username
    private val password = settings.password
    private val clientId = settings.clientId
    private val clientSecret = settings.clientSecret
    private val audience = settings.audience
    private val scope = settings.scope

    /**
     * Set to null by any failed fetch and replaced by a successful one. It is read and written
     * only from the synchronized authorize and reauthenticate paths.
     */
    var accessToken = settings.accessToken
        private set

    /**
     * Replaced only when a token response contains refresh_token and never cleared here, so once
     * it is set the refresh grant is always chosen.
     */
    var refreshToken = settings.refreshToken
        private set

    private val hasClientSecret = settings.hasClientSecret

    private fun buildClientCredentialsForm() = FormBodyBuilder().apply {
        addParameter("client_id", clientId)
        addParameter("client_secret", clientSecret)
        addParameter("grant_type", "client_credentials")
        addParameter("audience", audience)
    }

    /**
     * username and password must be non-null: FormBodyBuilder throws NullPointerException
     * otherwise, and fetchToken wraps that in AuthException.
     */
    private fun buildPasswordForm() = FormBodyBuilder().apply {
        addParameter("grant_type", "password")
        addParameter("username", username)
        addParameter("password", password)
        addParameter("client_id", clientId)
        addParameter("client_secret", clientSecret)
        addParameter("audience", audience)
        addParameter("scope", scope)
    }

    private fun buildRefreshTokenForm() = FormBodyBuilder().apply {
        addParameter("grant_type", "refresh_token")
        addParameter("refresh_token", refreshToken)
        addParameter("client_id", clientId)
        addParameter("client_secret", clientSecret)
    }

    private fun buildTokenRequest(form: FormBodyBuilder): Request {
        // FormBodyBuilder percent-encodes the body as UTF-8, which matches the declared charset.
        val formMediaType = "application/x-www-form-urlencoded; charset=UTF-8".toMediaType()
        val formBody = form.toByteArray().toRequestBody(formMediaType)
        return Request.Builder()
            .url(tokenEndpoint)
            .post(formBody)
            .build()
    }

    /**
     * Fields missing from the JSON keep their current values. For example, a refresh response
     * without refresh_token keeps the old refresh token.
     */
    private fun parseTokenResponse(json: String) {
        val postResponse = ObjectMapper().readTree(json)
        postResponse["access_token"]?.let { token -> accessToken = token.asText() }
        postResponse["refresh_token"]?.let { token -> refreshToken = token.asText() }
        log.debug("New tokens extracted")
    }

    /**
     * Records the error only while a refresh token is held, so AuthErrorHandler logs it on the
     * next logout. The Nothing return type lets callers use this call as a terminating expression.
     */
    private fun reportAndThrow(exception: AuthException): Nothing {
        if (refreshToken != null) {
            authErrorHandler.lastError = exception
        }
        throw exception
    }

    private fun fetchToken() {
        try {
            // Precedence is refresh token, then client credentials when hasClientSecret, else
            // password grant. For example, with a refresh token present and hasClientSecret true,
            // the refresh grant is used.
            val form = when {
                refreshToken != null -> {
                    log.debug("Authentication Request from Refresh Token")
                    buildRefreshTokenForm()
                }

                hasClientSecret -> {
                    log.debug("Authentication Request with ClientSecret")
                    buildClientCredentialsForm()
                }

                else -> {
                    log.debug("Authentication Request createPasswordGrant")
                    buildPasswordForm()
                }
            }
            val request = buildTokenRequest(form)

            val response = httpClient.newCall(request).execute()
            if (response.isSuccessful) {
                // Assumes a successful response has a body; string() reads the body and closes it.
                val json = response.body!!.string()
                parseTokenResponse(json)
                // The connector is notified only after the new tokens are stored.
                cloudConnector.onTokenRefreshed()
            } else {
                val message = "Authentication Request failed: ${response.message}"
                val errorLog = String.format("Error code %s: %s", response.code, message)
                log.debug(errorLog)
                accessToken = null
                response.close()
                reportAndThrow(AuthException(response.code, message))
            }
        } catch (exception: Exception) {
            accessToken = null
            // This catch also receives the AuthException thrown in the else branch and passes it
            // on unchanged. Other failures, such as network errors, bad JSON or a missing form
            // value, are wrapped.
            reportAndThrow(if (exception is AuthException) exception else AuthException(exception))
        }
    }

    /**
     * Returns false if the token was rejected and cannot be renewed.
     */
    @Synchronized
    private fun reauthenticate(accessTokenInRequest: String?): Boolean {
        // Renews only if the token that got the 401 is still current. For example, a request sent
        // with token A while accessToken is already B skips the fetch and returns true, so the
        // caller retries with B.
        if (accessTokenInRequest == accessToken) {
            return when {
                refreshToken != null || hasClientSecret -> {
                    fetchToken()
                    true
                }

                else -> {
                    // With only the password grant available, the token is dropped and the 401 is
                    // returned to the caller. The next authorize then fetches a new token with the
                    // password grant.
                    accessToken = null
                    false
                }
            }
        }
        return true
    }

    @Synchronized
    private fun authorize(chain: Interceptor.Chain): AuthorizedRequest {
        // A failed fetch throws out of authorize, so the request is never sent.
        if (accessToken == null) {
            fetchToken()
        }

        return AuthorizedRequest(
            request = chain.request().newBuilder()
                .header("Authorization", "Bearer $accessToken")
                .build(),
            accessTokenInRequest = accessToken,
        )
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = authorize(chain)

        var response = chain.proceed(originalRequest.request)
        if (response.code == 401) {
            log.debug("Unauthorized in intercept: message:  ${response.message}")

            val renewed = try {
                reauthenticate(originalRequest.accessTokenInRequest)
            } catch (exception: Exception) {
                // Closes the 401 response before rethrowing so its connection is released.
                response.close()
                throw exception
            }
            // Only one retry is made; the second response is returned as is, even if it is another
            // 401.
            if (renewed) {
                // The first response is closed before proceeding again so its connection is
                // released.
                response.body?.close()
                response = chain.proceed(authorize(chain).request)
            }
        }
        return response
    }

    /**
     * Accumulates name=value pairs joined by '&' as form-urlencoded bytes. For example,
     * grant_type=password followed by username "a b" gives grant_type=password&username=a+b.
     */
    private class FormBodyBuilder {
        private val buffer = ByteArrayOutputStream()

        fun addParameter(name: String, value: String?) = addEncodedParameter(name, true, value, true)

        @Suppress("SameParameterValue")
        fun addEncodedParameter(name: String, encodeName: Boolean, value: String?, encodeValue: Boolean) {
            var inputName = name
            // A null value throws before anything is written, so the buffer never ends with a
            // dangling '&'.
            var inputValue = value ?: throw NullPointerException("value")
            if (buffer.size() > 0) buffer.write('&'.code)
            try {
                if (encodeName) inputName = URLEncoder.encode(name, "UTF-8")
                if (encodeValue) inputValue = URLEncoder.encode(inputValue, "UTF-8")
                buffer.write(inputName.toByteArray(Charset.forName("UTF-8")))
                buffer.write('='.code)
                buffer.write(inputValue.toByteArray(Charset.forName("UTF-8")))
            } catch (e: IOException) {
                throw RuntimeException(e)
            }
        }

        fun toByteArray(): ByteArray = buffer.toByteArray()
    }

    private data class AuthorizedRequest(val request: Request, val accessTokenInRequest: String?)

    companion object {
        private val log = Logger2.LogTag(TokenInterceptor::class.java)
    }
}
