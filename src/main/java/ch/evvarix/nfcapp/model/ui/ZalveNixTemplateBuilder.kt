/*
 * Builder Jackson uses for ZalveNixTemplate: for each JSON property present it calls the
 * set-prefixed setter, which returns this for chaining, and build() then copies the current values
 * into a new template.
 */
package ch.evvarix.nfcapp.model.ui

import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder

@JsonPOJOBuilder(buildMethodName = "build", withPrefix = "set")
class ZalveNixTemplateBuilder {
    private var name: TranslatedString = TranslatedString.empty()
    private var id: String = ""
    /**
     * When the input omits them, language falls back to EN and name to TranslatedString.empty().
     */
    private var language: Language = Language.EN
    private var contentDefinitionId: String = ""

    fun setName(name: TranslatedString): ZalveNixTemplateBuilder {
        this.name = name
        return this
    }

    fun setId(id: String): ZalveNixTemplateBuilder {
        this.id = id
        return this
    }

    fun setLanguage(language: Language): ZalveNixTemplateBuilder {
        this.language = language
        return this
    }

    fun setContentDefinitionId(contentDefinitionId: String): ZalveNixTemplateBuilder {
        this.contentDefinitionId = contentDefinitionId
        return this
    }

    fun build(): ZalveNixTemplate {
        return ZalveNixTemplate(name, id, language, contentDefinitionId)
    }
}
