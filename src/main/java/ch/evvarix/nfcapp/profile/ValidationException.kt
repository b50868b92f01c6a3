package ch.evvarix.nfcapp.profile

/**
 * A device or UI profile that failed validation; the message lists what is wrong.
 */
class ValidationException(message: String) : Exception(message)

/**
 * Something in a profile that does not stop it from loading (e.g. a missing picture).
 */
data class ValidationWarning(val message: String, val source: String? = null)

/**
 * No usable profile (or configuration) could be had for a request.
 */
class ConfigurationException @JvmOverloads constructor(message: String?, cause: Throwable? = null) : Exception(message, cause)
