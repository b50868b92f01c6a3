/*
 * A CloudException for an unavailable Cloud; errorCode is not overridden, so stays null.
 */
package ch.evvarix.nfcapp.cloud

class CloudUnavailableException(message: String?) : CloudException(message)
