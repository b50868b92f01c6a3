/*
 * Authentication failure that may carry the HTTP status of a rejected token request; the other
 * constructors leave httpErrorCode null.
 */
package app.auth

class AuthException : RuntimeException {
    var httpErrorCode: Int? = null
        private set

    constructor(msg: String) : super(msg)

    constructor(httpErrorCode: Int, msg: String) : super(msg) {
        this.httpErrorCode = httpErrorCode
    }

    constructor(cause: Exception) : super(cause)
}
