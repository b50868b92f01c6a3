package app.trending

/**
 * One line of the trending chart: its label, its axis range and how its values are shown.
 */
data class GraphSample(
    val label: String,
    val min: Float,
    val max: Float,
    val decimalDigits: Int,
    /** The parameter's value when the chart was set up, formatted for display. */
    val lastValueFormatted: String,
    /** Whether the line is drawn smoothed between samples. */
    val interpolated: Boolean,
)
