/*
 * A CloudException for timeouts; it carries only a message, so errorCode stays null.
 */
package ch.evvarix.nfcapp.cloud

class CloudTimeoutException(message: String?) : CloudException(message)
