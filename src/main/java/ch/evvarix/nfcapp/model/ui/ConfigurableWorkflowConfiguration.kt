package ch.evvarix.nfcapp.model.ui

import ch.evvarix.nfcapp.profile.validation.ValidConfigurableWorkflowConfiguration
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import androidx.annotation.Keep
import javax.validation.Valid

/**
 * Class holding a configurable workflow configuration
 */

@ValidConfigurableWorkflowConfiguration
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonDeserialize
@Keep
data class ConfigurableWorkflowConfiguration(
        @JsonProperty("name") val name: String,
        @JsonProperty("workflowTitle") val workflowTitle: TranslatedString,
        @JsonProperty("isButtonPrimary") val isButtonPrimary: Boolean = true,
        @JsonProperty("isExpectingPoweredDevice") val isExpectingPoweredDevice: Boolean = false,
        @field:Valid @JsonProperty("steps") val steps: List<ConfigurableWorkflowStepConfiguration> = emptyList()
)
