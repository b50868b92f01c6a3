package ch.evvarix.nfcapp.model.ui

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import androidx.annotation.Keep

/**
 * Configuration for the Data Trending graph.
 *
 * @property graphDataRows Ordered list of [DataRowConfiguration]
 * @property controlParameter The *nameId* of the control parameter.
 * @property controlParameterSetValue The value to set for [controlParameter].
 * @property numberSamplesShownInGraph The number of samples shown in the graph.
 * @property sampleInterval The interval in seconds between samples.
 */
@Keep
@JsonDeserialize(builder = TrendingConfigurationBuilder::class)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
data class TrendingConfiguration(
        val graphDataRows: List<DataRowConfiguration>,
        val controlParameter: String?,
        val controlParameterSetValue: String?,
        val numberSamplesShownInGraph: Int,
        val sampleInterval: Int,
        val controlSectionName: TranslatedString?
)
