/*
 * Holds the error body returned by the report API and turns it into readable text, preferring the
 * detail of an inner error serialized inside message.
 */
package ch.evvarix.nfcapp.cloud

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import java.io.IOException

// Error response of the report api.
@androidx.annotation.Keep
internal class ReportApiError(
    val timestamp: String,
    val status: Int,
    val error: String,
    val message: String,
    val path: String
) {
    fun getDetailMessage(): String {
        // the message may contain a serialized ReportApiInnerError
        val innerError = try {
            // Unknown JSON fields are ignored; any parse failure, including message not being JSON
            // at all, makes the method return the raw message.
            jacksonObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                .readValue(message, ReportApiInnerError::class.java)
        } catch (e: IOException) {
            null
        }
        return innerError?.let {
            it.getDetailMessage()
        } ?: message
    }
}
