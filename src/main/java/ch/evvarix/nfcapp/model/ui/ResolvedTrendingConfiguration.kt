/*
 * A trending configuration with parameter references looked up and other settings carried over.
 */
package ch.evvarix.nfcapp.model.ui

data class ResolvedTrendingConfiguration(
    val graphDataRows: List<ResolvedDataRowConfiguration>,
    val controlParameter: DisplayParameter?,
    val controlParameterSetValue: String?,
    val numberSamplesShownInGraph: Int,
    val sampleInterval: Int,
    val controlSectionName: TranslatedString?
)
