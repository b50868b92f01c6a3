package ch.evvarix.nfcapp.model.ui

import analytics.AnalyticsEvent

import javax.validation.Valid

import org.hibernate.validator.constraints.NotEmpty

/**
 * Validation requires a non-empty applications list and cascades into every nested value.
 */
@AnalyticsEvent
data class DalroDorApplicationSelectionConfiguration(
        @field:Valid
        val sectionTitle: TranslatedString,
        @field:Valid
        val message: TranslatedString? = null,
        @field:NotEmpty
        @field:Valid
        val applications: List<DalroDorApplicationConfiguration>

)
