package ch.evvarix.nfcapp.cloud

import java.security.KeyStore

/**
 * Represents a Cloud endpoint URL that is accessible to the app.
 *
 * @param clientApiUrl base URL of the client API.
 * @param auth0Url URL used to obtain access tokens; empty if not set.
 * @param auth0Audience the Auth0 audience to request along with access tokens.
 */
enum class CloudEndpoint(private val defaultClientApiUrl: String,
                         private val defaultAuth0Url: String = "",
                         val auth0Audience: String = "https://api.cloud.example/") {
    DEFAULT(
        "https://service-one.cloud.example:443",
        "https://login.example/oauth/token",
    ),
    REPORT(
        "https://service-two.cloud.example",
        "https://login.example/oauth/token",
    ),
    /**
     * No auth0Url is passed, so this endpoint keeps the empty default and has no token URL;
     * STATUS_API and VERSION_CHECKER_API share this.
     */
    STATUS_API(
        "https://service-two.cloud.example",
    ),
    VERSION_CHECKER_API(
        "https://service-two.cloud.example",
    );

    /**
     * Enum constants are single instances, so this store is shared app-wide; reading it before
     * assignment throws UninitializedPropertyAccessException.
     */
    internal lateinit var keyStore: KeyStore

    /** The fixed host above, unless the setting [BASE_URL_PROPERTY] points every endpoint at one other base URL. */
    val clientApiUrl: String
        get() = baseUrl() ?: defaultClientApiUrl

    /** Empty where no token URL is set; else the token path under the setting's base URL, or the fixed one. */
    val auth0Url: String
        get() = if (defaultAuth0Url.isEmpty()) "" else baseUrl()?.let { "$it/oauth/token" } ?: defaultAuth0Url

    companion object {
        /** System property with a base URL (e.g. http://127.0.0.1:8080) that replaces the fixed hosts. */
        const val BASE_URL_PROPERTY = "nfcapp.cloud.baseUrl"

        fun baseUrl(): String? = System.getProperty(BASE_URL_PROPERTY)?.trimEnd('/')?.ifEmpty { null }
    }

}
