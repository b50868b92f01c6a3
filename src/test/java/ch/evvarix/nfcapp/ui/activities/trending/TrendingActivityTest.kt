package ch.evvarix.nfcapp.ui.activities.trending

import android.content.Intent
import ch.evvarix.nfcapp.R
import com.github.mikephil.charting.charts.LineChart
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ch.evvarix.nfcapp.ui.activities.waitFor
import ch.evvarix.nfcapp.ui.activities.deviceStandIn
import ch.evvarix.nfcapp.ui.activities.configurationScreen

/** Trending a live value of the device (the device stand-in) held to the phone. */
@RunWith(RobolectricTestRunner::class)
class TrendingActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    private val device = deviceStandIn("PROFILE_DDV_04_3E0025")

    @Test
    fun samplesReadFromTheDeviceAreAddedToTheChart() {
        val configuration = configurationScreen(device).ui.get().configuration
        val intent = Intent(app, TrendingActivity::class.java)
            .putExtra("deviceConfiguration", configuration.serialize())
            .putExtra("displayParameterName", "ActualFlow")

        val activity = Robolectric.buildActivity(TrendingActivity::class.java, intent).setup().get()

        val chart = activity.findViewById<LineChart>(R.id.trending_chart)
        waitFor { (chart.data?.getDataSetByIndex(0)?.entryCount ?: 0) >= 2 }
        val line = chart.data.getDataSetByIndex(0)
        // The device's air flow (0 m³/h), not made-up values.
        (0 until line.entryCount).forEach { assertEquals(0f, line.getEntryForIndex(it).y) }
    }
}
