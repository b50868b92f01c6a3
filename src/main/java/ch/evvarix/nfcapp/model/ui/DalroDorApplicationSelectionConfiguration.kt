/*
 * Groups applications under a translated section title and an optional message; validation rejects
 * an empty applications list and cascades into each nested object.
 */
package ch.evvarix.nfcapp.model.ui

import androidx.annotation.Keep

import javax.validation.Valid

import org.hibernate.validator.constraints.NotEmpty

@Keep
data class DalroDorApplicationSelectionConfiguration(
        @field:Valid
        val sectionTitle: TranslatedString,
        @field:Valid
        val message: TranslatedString? = null,
        @field:NotEmpty
        @field:Valid
        val applications: List<DalroDorApplicationConfiguration>

)
