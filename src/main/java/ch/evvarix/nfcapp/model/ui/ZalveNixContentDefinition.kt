package ch.evvarix.nfcapp.model.ui

import com.fasterxml.jackson.databind.annotation.JsonDeserialize

import androidx.annotation.Keep

/**
 * Jackson builds this through ZalveNixContentDefinitionBuilder, so absent fields take the
 * builder's defaults.
 */
@Keep
@JsonDeserialize(builder = ZalveNixContentDefinitionBuilder::class)
data class ZalveNixContentDefinition(
        val id: String,
        val informationSections: List<Section>,
        val additionalInformationSections: List<Section>,
        val parameterMapping: Map<String, DisplayParameter>
)
