package ch.evvarix.nfcapp.cloud

/**
 * The cloud refused the credentials (no valid token, HTTP 401 or 403). [errorCode] holds the
 * HTTP status when one was received.
 */
open class AuthenticationException @JvmOverloads constructor(
    message: String?,
    override val errorCode: Int? = null
) : CloudException(message)
