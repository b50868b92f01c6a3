/*
 * Jackson creates this builder, calls setContentDefinitions, setTemplates or setTemplateTitle for
 * each matching JSON property, then calls build to produce a ZalveNixConfiguration. Fields absent
 * from the JSON keep the empty defaults below.
 */
package ch.evvarix.nfcapp.model.ui

import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder

@JsonPOJOBuilder(withPrefix = "set", buildMethodName = "build")
class ZalveNixConfigurationBuilder {
    private var contentDefinitions: List<ZalveNixContentDefinition> = emptyList()
    private var templates: List<ZalveNixTemplate> = emptyList()
    /**
     * An absent title falls back to TranslatedString.empty(), just as an empty list stands in for
     * absent contentDefinitions or templates.
     */
    private var templateTitle: TranslatedString = TranslatedString.empty()

    fun build() = ZalveNixConfiguration(
            contentDefinitions = contentDefinitions,
            templates = templates,
            templateTitle = templateTitle
    )

    fun setContentDefinitions(contentDefinitions: List<ZalveNixContentDefinition>): ZalveNixConfigurationBuilder =
        apply { this.contentDefinitions = contentDefinitions }

    fun setTemplateTitle(templateTitle: TranslatedString): ZalveNixConfigurationBuilder =
            apply { this.templateTitle = templateTitle }

    fun setTemplates(templates: List<ZalveNixTemplate>): ZalveNixConfigurationBuilder =
            apply { this.templates = templates }
}
