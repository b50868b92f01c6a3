/*
 * Unchecked exception that carries only a message for a failed validation.
 */
package app.device.config

class ValidationFailure(message: String) : RuntimeException(message)
