/*
 * A CloudException that reports the given HTTP status code as its errorCode.
 */
package ch.evvarix.nfcapp.cloud

open class HttpCloudException(
    private val httpErrorCode: Int,
    message: String?
) : CloudException(message) {

    /**
     * Narrows the inherited Int? to a non-null Int.
     */
    override val errorCode: Int
        get() = httpErrorCode

}
