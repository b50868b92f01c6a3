package ch.evvarix.nfcapp.ui.activities.trending

import android.content.Intent
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.os.Looper
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.model.raw.SerialNumber
import ch.evvarix.nfcapp.ui.activities.ConfigurationActivity
import ch.evvarix.nfcapp.ui.activities.VavapScanActivity
import com.github.mikephil.charting.charts.LineChart
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNfcAdapter
import standin.device.DeviceStandIn
import ch.evvarix.nfcapp.ui.activities.waitFor

/** Trending a live value of the device (the device stand-in) held to the phone. */
@RunWith(RobolectricTestRunner::class)
class TrendingActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    private val device = app.assets.open("profiles/PROFILE_DDV_04_3E0025.xml")
        .use { DeviceStandIn.fromProfileXml(it, SerialNumber(1, 23, 45, 1, 234, 0, 5, 6), true) }

    @Before
    fun phoneWithNfc() {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        ShadowNfcAdapter.setNfcHardwareExists(true)
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true)
    }

    private fun configurationScreen(): ConfigurationActivity {
        val intent = Intent(app, VavapScanActivity::class.java).putExtra("keyNoProjectContext", true)
        val scan = Robolectric.buildActivity(VavapScanActivity::class.java, intent).setup()
        scan.newIntent(device.createTagIntent())
        var found: Intent? = null
        waitFor {
            generateSequence { shadowOf(scan.get()).nextStartedActivity }
                .firstOrNull { it.component?.className == ConfigurationActivity::class.java.name }?.also { found = it } != null
        }
        return Robolectric.buildActivity(ConfigurationActivity::class.java, found).setup().get()
    }

    @Test
    fun samplesReadFromTheDeviceAreAddedToTheChart() {
        val configuration = configurationScreen().ui.get().configuration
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
