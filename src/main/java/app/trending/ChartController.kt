package app.trending

import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry

/**
 * Keeps the last [maxSamples] values of each trending line and shows them on [chartView].
 *
 * @param sampleIntervalSeconds the time between two samples
 */
class ChartController(
    private val chartAdapter: ChartAdapter,
    private val chartView: LineChart,
    private val samples: List<GraphSample>,
    private val sampleIntervalSeconds: Int,
    private val maxSamples: Int,
) {
    private val entries: List<MutableList<Entry>> = samples.map { mutableListOf() }

    /**
     * Adds one value per line at [seconds] since the first sample, drops what is older than the
     * shown window and redraws the chart.
     */
    fun updateSamples(seconds: Int, values: List<Number>) {
        values.forEachIndexed { i, value ->
            val line = entries[i]
            line.add(Entry(seconds.toFloat(), value.toFloat()))
            while (line.size > maxSamples) {
                line.removeAt(0)
            }
        }
        chartView.data = chartAdapter.createData(samples, entries)
        chartView.invalidate()
    }
}
