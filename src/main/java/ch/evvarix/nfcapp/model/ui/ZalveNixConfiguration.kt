/*
 * Holds the content definitions, templates and template title; it is read from JSON through
 * ZalveNixConfigurationBuilder and written without empty properties.
 */
package ch.evvarix.nfcapp.model.ui

import ch.evvarix.nfcapp.profile.validation.ValidZalveNixContentDefinition
import ch.evvarix.nfcapp.profile.validation.ValidZalveNixTemplate

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.databind.annotation.JsonDeserialize

import androidx.annotation.Keep

@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonDeserialize(builder = ZalveNixConfigurationBuilder::class)
@Keep
data class ZalveNixConfiguration(
        @field:ValidZalveNixContentDefinition
        val contentDefinitions: List<ZalveNixContentDefinition>,
        @field:ValidZalveNixTemplate
        val templates: List<ZalveNixTemplate>,
        val templateTitle: TranslatedString
)
