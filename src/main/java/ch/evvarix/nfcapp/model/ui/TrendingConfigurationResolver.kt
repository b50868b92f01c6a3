/*
 * Builds a ResolvedTrendingConfiguration by looking up each parameter reference of a
 * TrendingConfiguration in the UI profile. This covers every graph row and the control parameter.
 * The set value, sample count, interval and section name are copied unchanged.
 */
package ch.evvarix.nfcapp.model.ui

object TrendingConfigurationResolver {
    fun resolve(
        uiProfile: UiProfile,
        trendingConfiguration: TrendingConfiguration
    ) = ResolvedTrendingConfiguration(
        graphDataRows = trendingConfiguration.graphDataRows.map {
            ResolvedDataRowConfiguration(
                valueParameter = uiProfile.getParameter(it.valueParameter),
                axisMinParameter = uiProfile.getParameter(it.axisMinParameter),
                axisMaxParameter = uiProfile.getParameter(it.axisMaxParameter),
                interpolatedLine = it.interpolatedLine
            )
        },
        controlParameter = uiProfile.getParameter(trendingConfiguration.controlParameter),
        controlParameterSetValue = trendingConfiguration.controlParameterSetValue,
        numberSamplesShownInGraph = trendingConfiguration.numberSamplesShownInGraph,
        sampleInterval = trendingConfiguration.sampleInterval,
        controlSectionName = trendingConfiguration.controlSectionName
    )
}
