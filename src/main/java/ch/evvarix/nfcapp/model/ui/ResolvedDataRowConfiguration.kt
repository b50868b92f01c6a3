/*
 * One graph row with its value and axis-limit parameters resolved, each nullable.
 */
package ch.evvarix.nfcapp.model.ui

data class ResolvedDataRowConfiguration(
    val valueParameter: DisplayParameter?,
    val axisMinParameter: DisplayParameter?,
    val axisMaxParameter: DisplayParameter?,
    val interpolatedLine: Boolean
)
