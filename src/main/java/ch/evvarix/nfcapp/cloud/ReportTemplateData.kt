/*
 * Carries a report template id, its language and the values to fill in.
 */
package ch.evvarix.nfcapp.cloud

import ch.evvarix.nfcapp.model.ui.Language

@androidx.annotation.Keep
data class ReportTemplateData(val templateId: String, val language: Language, val values: Map<String, Any?>)
