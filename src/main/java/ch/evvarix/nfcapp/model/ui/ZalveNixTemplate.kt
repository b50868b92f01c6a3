package ch.evvarix.nfcapp.model.ui

import com.fasterxml.jackson.databind.annotation.JsonDeserialize

import androidx.annotation.Keep

/**
 * Deserialized via ZalveNixTemplateBuilder, so missing properties fall back to its defaults.
 */
@Keep
@JsonDeserialize(builder = ZalveNixTemplateBuilder::class)
data class ZalveNixTemplate(
        val name: TranslatedString,
        val id: String,
        val language: Language,
        val contentDefinitionId: String
)
