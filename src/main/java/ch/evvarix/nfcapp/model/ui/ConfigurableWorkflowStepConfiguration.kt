/*
 * Describes one workflow step as a subtitle, a step type and a list of sections; each has a
 * default of empty or CONFIGURATION, so any of them may be left out of the JSON, and the sections
 * are validated in cascade through @Valid.
 */
package ch.evvarix.nfcapp.model.ui

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import androidx.annotation.Keep
import javax.validation.Valid

@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonDeserialize
@Keep
data class ConfigurableWorkflowStepConfiguration(
        val subtitle: TranslatedString = TranslatedString.empty(),
        val type: ConfigurableWorkflowStepType = ConfigurableWorkflowStepType.CONFIGURATION,
        @field:Valid val sections: List<Section> = emptyList()
)
