package ch.evvarix.nfcapp.cloud

/**
 * A call of the project API failed.
 */
open class ApiException(message: String?) : CloudException(message)
