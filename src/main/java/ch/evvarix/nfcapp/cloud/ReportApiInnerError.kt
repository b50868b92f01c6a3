/*
 * Formats an inner report error as one message naming the error, the template and, when
 * errorDetails shows them, the data properties the template read.
 */
package ch.evvarix.nfcapp.cloud

import java.util.regex.Pattern

/**
 * Inner error contained in the message of a [ReportApiError].
 */
@androidx.annotation.Keep
internal class ReportApiInnerError(
    val timestamp: String,
    val message: String,
    val templateName: String,
    val errorDetails: String
) {
    companion object {
        /**
         * Matches data.get('name') or data.path('name') after a character that is not a letter or
         * underscore, so a call at the very start of errorDetails is not found; group 2 is the
         * name.
         */
        private val PATTERN_ERROR = Pattern.compile("[^A-Za-z_]data\\.(get|path)\\('([^']+)'\\)")

        private const val GROUP_PROPERTY_NAME = 2
    }

    private fun getMissingProperties(): String {
        val matchList = PATTERN_ERROR.matcher(errorDetails)
        val propertyNames = mutableListOf<String>()

        while (matchList.find()) {
            propertyNames.add(matchList.group(GROUP_PROPERTY_NAME) ?: "")
        }

        // Example: errorDetails "x=data.get('a') y=data.path('b')" gives " Possibly missing
        // parameters: 'a', 'b'."; duplicate names are kept.
        return if (propertyNames.isNotEmpty()) {
            // qoute every entry
            val concatQuotedPropertyNames =
                propertyNames.joinToString(", ", transform = { "'${it}'" })
            " Possibly missing parameters: $concatQuotedPropertyNames."
        } else {
            ""
        }
    }

    fun getDetailMessage(): String = "Error: '${message}'. Template: '${templateName}'." +
            getMissingProperties() +
            " Detail message: '${errorDetails}'"
}
