/*
 * Lets Jackson build a TrendingConfiguration from JSON. Jackson creates this builder, calls the
 * set-prefixed method for each property found in the JSON, and then calls build. Build hands every
 * collected value to the data class constructor in its declared order. Any property absent from
 * the JSON keeps the default set on its field here.
 */
package ch.evvarix.nfcapp.model.ui

import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder

@JsonPOJOBuilder(
        buildMethodName = "build",
        withPrefix = "set"
)
class TrendingConfigurationBuilder {

    /**
     * Stays an empty list, not null, when the JSON has no graphDataRows.
     */
    private var graphDataRows: List<DataRowConfiguration> = emptyList()
    private var controlParameter: String = ""
    private var controlParameterSetValue: String = ""
    /**
     * Defaults are 60 samples, 2 seconds apart, so a full graph spans 120 seconds.
     */
    private var numberSamplesShownInGraph: Int = 60
    private var sampleIntervalSeconds: Int = 2
    private var controlSectionName: TranslatedString? = null

    fun setControlParameter(controlParameter: String): TrendingConfigurationBuilder {
        this.controlParameter = controlParameter
        return this
    }

    fun setControlParameterSetValue(controlParameterSetValue: String): TrendingConfigurationBuilder {
        this.controlParameterSetValue = controlParameterSetValue
        return this
    }

    fun setControlSectionName(controlSectionName: TranslatedString): TrendingConfigurationBuilder {
        this.controlSectionName = controlSectionName
        return this
    }

    fun setGraphDataRows(graphDataRows: List<DataRowConfiguration>): TrendingConfigurationBuilder {
        this.graphDataRows = graphDataRows
        return this
    }

    fun setNumberSamplesShownInGraph(numberSamplesShownInGraph: Int): TrendingConfigurationBuilder {
        this.numberSamplesShownInGraph = numberSamplesShownInGraph
        return this
    }

    /**
     * With the set prefix, Jackson binds this to the JSON property sampleIntervalSeconds, and
     * build passes its value as sampleInterval.
     */
    fun setSampleIntervalSeconds(sampleIntervalSeconds: Int): TrendingConfigurationBuilder {
        this.sampleIntervalSeconds = sampleIntervalSeconds
        return this
    }

    fun build(): TrendingConfiguration {
        return TrendingConfiguration(
                graphDataRows,
                controlParameter,
                controlParameterSetValue,
                numberSamplesShownInGraph,
                sampleIntervalSeconds,
                controlSectionName
        )
    }

}
