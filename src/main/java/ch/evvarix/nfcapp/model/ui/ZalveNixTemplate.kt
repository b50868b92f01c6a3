package ch.evvarix.nfcapp.model.ui

import com.fasterxml.jackson.databind.annotation.JsonDeserialize

import analytics.AnalyticsEvent

/**
 * Deserialized via ZalveNixTemplateBuilder, so missing properties fall back to its defaults.
 */
@AnalyticsEvent
@JsonDeserialize(builder = ZalveNixTemplateBuilder::class)
data class ZalveNixTemplate(
        val name: TranslatedString,
        val id: String,
        val language: Language,
        val contentDefinitionId: String
)
