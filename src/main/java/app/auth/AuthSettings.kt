/*
 * Mutable holder of the OAuth client configuration plus optional user credentials and tokens,
 * which can be cleared separately. TokenInterceptor copies these values when it is constructed.
 */
package app.auth

/**
 * Settings used by the TokenInterceptor to interact with the Auth Server.
 */
class AuthSettings(
    var clientId: String,
    var clientSecret: String,
    val tokenEndpoint: String,
    val audience: String,
    val scope: String,
) {
    var username: String? = null
    var password: String? = null
    var refreshToken: String? = null
    var accessToken: String? = null
    var hasClientSecret: Boolean = false

    fun clearCredentials() {
        username = null
        password = null
    }

    fun clearTokens() {
        refreshToken = null
        accessToken = null
    }
}
