/*
 * Mutable builder that Jackson uses to deserialize ZalveNixContentDefinition. Jackson calls the
 * set-prefixed method for each JSON property present, then calls build(). Properties absent from
 * the input keep the defaults below.
 */
package ch.evvarix.nfcapp.model.ui

import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder

/**
 * buildMethodName and withPrefix must match build() and the set-prefixed method names, or Jackson
 * cannot find them.
 */
@JsonPOJOBuilder(buildMethodName = "build", withPrefix = "set")
class ZalveNixContentDefinitionBuilder {

    private var id: String = ""
    /**
     * Absent section lists and an absent mapping yield empty collections rather than null in the
     * built object.
     */
    private var informationSections: List<Section> = emptyList()
    private var additionalInformationSections: List<Section> = emptyList()
    private var parameterMapping: Map<String, DisplayParameter> = emptyMap()

    fun setId(id: String): ZalveNixContentDefinitionBuilder {
        this.id = id
        return this
    }

    fun setInformationSections(informationSections: List<Section>): ZalveNixContentDefinitionBuilder {
        this.informationSections = informationSections
        return this
    }

    fun setAdditionalInformationSections(additionalInformationSections: List<Section>): ZalveNixContentDefinitionBuilder {
        this.additionalInformationSections = additionalInformationSections
        return this
    }

    fun setParameterMapping(parameterMapping: Map<String, DisplayParameter>): ZalveNixContentDefinitionBuilder {
        this.parameterMapping = parameterMapping
        return this
    }

    fun build(): ZalveNixContentDefinition {
        return ZalveNixContentDefinition(
                id,
                informationSections,
                additionalInformationSections,
                parameterMapping
        )
    }
}
