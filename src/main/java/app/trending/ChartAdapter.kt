package app.trending

import android.content.Context
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet

/**
 * Turns the sampled values of the trending lines into the chart's data.
 */
class ChartAdapter(private val context: Context) {
    /** One data set per line, in the order of [samples], labelled with the line's label. */
    fun createData(samples: List<GraphSample>, entries: List<List<Entry>>): LineData =
        LineData(*samples.zip(entries).map { (sample, points) -> LineDataSet(points.toMutableList(), sample.label) }.toTypedArray())
}
