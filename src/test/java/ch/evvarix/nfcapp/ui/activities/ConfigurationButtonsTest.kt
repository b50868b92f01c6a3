package ch.evvarix.nfcapp.ui.activities

import android.content.Intent
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.model.raw.SerialNumber
import ch.evvarix.nfcapp.ui.activities.cloud.devicereset.CloudDeviceResetActivity
import ch.evvarix.nfcapp.ui.activities.cloud.ownership.DigitalOwnershipWorkflowActivity
import ch.evvarix.nfcapp.ui.activities.configurableworkflow.ConfigurableWorkflowActivity
import ch.evvarix.nfcapp.ui.activities.prjrqrcommissioning.DalroDorCommissioningActivity
import ch.evvarix.nfcapp.ui.activities.reports.ShowReportsActivity
import ch.evvarix.nfcapp.ui.activities.resetandrestart.ResetAndRestartActivity
import ch.evvarix.nfcapp.ui.activities.simplecommissioning.SimpleCommissioningActivity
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

/** Each button of the configuration screen (its ButtonAction, resolved by ActionResolver) opens its screen. */
@RunWith(RobolectricTestRunner::class)
class ConfigurationButtonsTest {

    private val app = RuntimeEnvironment.getApplication()
    private val device = app.assets.open("profiles/PROFILE_DDV_04_3E0025.xml")
        .use { DeviceStandIn.fromProfileXml(it, SerialNumber(1, 23, 45, 1, 234, 0, 5, 6), true) }

    @Before
    fun phoneWithNfc() {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        ShadowNfcAdapter.setNfcHardwareExists(true)
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true)
    }

    @Test
    fun eachButtonOpensItsScreen() {
        val scan = Robolectric.buildActivity(VavapScanActivity::class.java,
            Intent(app, VavapScanActivity::class.java).putExtra("keyNoProjectContext", true)).setup()
        scan.newIntent(device.createTagIntent())
        var found: Intent? = null
        waitFor {
            generateSequence { shadowOf(scan.get()).nextStartedActivity }
                .firstOrNull { it.component?.className == ConfigurationActivity::class.java.name }?.also { found = it } != null
        }
        val activity = Robolectric.buildActivity(ConfigurationActivity::class.java, found).setup().get()
        // The configuration screen, which holds the buttons.
        activity.findViewById<ViewGroup>(R.id.configuration_screens).getChildAt(1).performClick()
        val rows = mutableListOf<View>()
        fun collect(view: View) {
            if (view.id == R.id.parameter_box) rows += view
            if (view is ViewGroup) (0 until view.childCount).forEach { collect(view.getChildAt(it)) }
        }
        collect(activity.findViewById(R.id.configuration_sections))

        fun opened(label: String): String? {
            rows.single { it.findViewById<TextView>(R.id.label).text.toString() == label }.performClick()
            return shadowOf(activity).nextStartedActivity?.component?.className
        }
        assertEquals(ResetAndRestartActivity::class.java.name, opened("Reset configuration"))
        assertEquals(ResetAndRestartActivity::class.java.name, opened("Restart device"))
        assertEquals(SimpleCommissioningActivity::class.java.name, opened("Commission devices like this one"))
        assertEquals(ConfigurableWorkflowActivity::class.java.name, opened("Set up the air flow"))
        assertEquals(DalroDorCommissioningActivity::class.java.name, opened("Commission for a project"))
        assertEquals("ch.evvarix.nfcapp.ui.activities.CalibrationActivity", opened("Calibrate"))
        assertEquals(ShowReportsActivity::class.java.name, opened("Commissioning report"))
        assertEquals(CloudDeviceResetActivity::class.java.name, opened("Reset the device in the cloud"))
        assertEquals(DigitalOwnershipWorkflowActivity::class.java.name, opened("Transfer ownership"))
    }
}
