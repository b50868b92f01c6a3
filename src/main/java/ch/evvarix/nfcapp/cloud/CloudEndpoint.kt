package ch.evvarix.nfcapp.cloud

import java.security.KeyStore

/**
 * Represents a Cloud endpoint URL that is accessible to the app.
 *
 * @param clientApiUrl base URL of the client API.
 * @param auth0Url URL used to obtain access tokens; empty if not set.
 * @param auth0Audience the Auth0 audience to request along with access tokens.
 */
enum class CloudEndpoint(val clientApiUrl: String,
                         val auth0Url: String = "",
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

}
