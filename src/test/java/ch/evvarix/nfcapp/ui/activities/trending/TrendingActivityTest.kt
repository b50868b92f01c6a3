package ch.evvarix.nfcapp.ui.activities.trending

import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.ui.activities.CalibrationEntry
import com.github.mikephil.charting.charts.LineChart
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ch.evvarix.nfcapp.ui.activities.waitFor
import ch.evvarix.nfcapp.ui.activities.deviceStandIn
import ch.evvarix.nfcapp.ui.activities.configurationScreen
import ch.evvarix.nfcapp.ui.activities.tapRow

/** Trending a live value of the device (the device stand-in) held to the phone, opened from its row on the configuration screen. */
@RunWith(RobolectricTestRunner::class)
class TrendingActivityTest {

    private val device = deviceStandIn("PROFILE_DDV_04_3E0025")

    @Test
    fun samplesReadFromTheDeviceAreAddedToTheChart() {
        val configuration = configurationScreen(device)
        configuration.tapRow("Air flow")
        // started for the result ConfigResultHandler applies
        val trend = shadowOf(configuration).nextStartedActivityForResult
        assertEquals(CalibrationEntry.REQUEST_CODE, trend.requestCode)

        val activity = Robolectric.buildActivity(TrendingActivity::class.java, trend.intent).setup().get()

        val chart = activity.findViewById<LineChart>(R.id.trending_chart)
        waitFor { (chart.data?.getDataSetByIndex(0)?.entryCount ?: 0) >= 2 }
        val line = chart.data.getDataSetByIndex(0)
        // The device's air flow (0 m³/h), not made-up values.
        (0 until line.entryCount).forEach { assertEquals(0f, line.getEntryForIndex(it).y) }
    }
}
