/*
 * A CloudException that carries only a message; errorCode stays null.
 */
package ch.evvarix.nfcapp.cloud

class CloudRequestFailedException(message: String?) : CloudException(message)
