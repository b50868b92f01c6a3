/*
 * Jackson builder for DataRowConfiguration: for each JSON property it calls the matching
 * set-prefixed method, each of which stores the value and returns the same builder, and then it
 * calls build. Parameters absent from the JSON stay null, while interpolatedLine falls back to
 * true.
 */
package ch.evvarix.nfcapp.model.ui

import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder

@JsonPOJOBuilder(buildMethodName = "build", withPrefix = "set")
class DataRowConfigurationBuilder {
    private var axisMaxParameter: String? = null
    private var axisMinParameter: String? = null
    /**
     * This default of true applies whenever the JSON leaves out interpolatedLine.
     */
    private var interpolatedLine = true
    private var valueParameter: String? = null

    fun build(): DataRowConfiguration {

        return DataRowConfiguration(
            valueParameter,
            axisMinParameter,
            axisMaxParameter,
            interpolatedLine
        )
    }

    fun setAxisMaxParameter(axisMaxParameter: String): DataRowConfigurationBuilder {
        this.axisMaxParameter = axisMaxParameter
        return this
    }

    fun setAxisMinParameter(axisMinParameter: String): DataRowConfigurationBuilder {
        this.axisMinParameter = axisMinParameter
        return this
    }

    fun setInterpolatedLine(interpolatedLine:Boolean): DataRowConfigurationBuilder {
        this.interpolatedLine = interpolatedLine
        return this
    }

    fun setValueParameter(valueParameter: String): DataRowConfigurationBuilder {
        this.valueParameter = valueParameter
        return this
    }
}
