/*
 * Base IOException for Cloud failures; errorCode is null unless a subclass overrides it.
 */
package ch.evvarix.nfcapp.cloud

import java.io.IOException

open class CloudException(message: String?) : IOException(message) {

    open val errorCode: Int? = null

}
