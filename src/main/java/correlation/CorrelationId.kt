package correlation

import java.util.UUID

/**
 * Identifies one exchange with the cloud (a device read, a report request, ...) so that its requests can be
 * told apart in the logs and on the server. A new id is random; a stored one is restored from its text.
 */
data class CorrelationId @JvmOverloads constructor(val value: String = UUID.randomUUID().toString()) {
    override fun toString(): String = value
}
