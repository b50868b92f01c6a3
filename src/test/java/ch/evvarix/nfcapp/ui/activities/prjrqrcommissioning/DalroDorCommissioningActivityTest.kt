package ch.evvarix.nfcapp.ui.activities.prjrqrcommissioning

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.os.Looper
import app.dalrodor.commissioning.DalroDorLauncher
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.model.raw.SerialNumber
import ch.evvarix.nfcapp.ui.activities.ConfigurationActivity
import ch.evvarix.nfcapp.ui.activities.VavapScanActivity
import ch.evvarix.nfcapp.ui.activities.tap
import ch.evvarix.nfcapp.ui.activities.tapRow
import commissioning.state.BasicConfigurationState
import commissioning.state.SuccessState
import dirtyflag.DirtyFlagMode
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNfcAdapter
import standin.device.DeviceStandIn
import java.math.BigDecimal
import ch.evvarix.nfcapp.ui.activities.waitFor

/**
 * Project commissioning as the PR_JR_QR_COMMISSIONING button starts it (DalroDorLauncher): the
 * application chosen leads to its workflow, whose values are written to the device
 * (the device stand-in) held to the phone.
 */
@RunWith(RobolectricTestRunner::class)
class DalroDorCommissioningActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    private val device = app.assets.open("profiles/PROFILE_DDV_04_3E0025.xml")
        .use { DeviceStandIn.fromProfileXml(it, SerialNumber(1, 23, 45, 1, 234, 0, 5, 6), true) }

    @Before
    fun phoneWithNfc() {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        ShadowNfcAdapter.setNfcHardwareExists(true)
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true)
    }

    private fun started(activity: Activity, className: String): Intent {
        var found: Intent? = null
        waitFor { generateSequence { shadowOf(activity).nextStartedActivity }.firstOrNull { it.component?.className == className }?.also { found = it } != null }
        return found!!
    }

    @Test
    fun theChosenApplicationsValuesAreWrittenAndTheResultShown() {
        val scan = Robolectric.buildActivity(VavapScanActivity::class.java,
            Intent(app, VavapScanActivity::class.java).putExtra("keyNoProjectContext", true)).setup()
        scan.newIntent(device.createTagIntent())
        val configuration = Robolectric.buildActivity(ConfigurationActivity::class.java,
            started(scan.get(), ConfigurationActivity::class.java.name)).setup().get()
        DalroDorLauncher.start(configuration, configuration.ui.get().configuration)
        val activity = Robolectric.buildActivity(DalroDorCommissioningActivity::class.java,
            started(configuration, DalroDorCommissioningActivity::class.java.name)).setup().get()

        // The application's button on the selection page.
        activity.tapRow("Supply air")
        assertTrue(activity.stateHandler.state is BasicConfigurationState)
        activity.editedConfiguration.setValue("Vnom", BigDecimal(2500), DirtyFlagMode.SET_DIRTY_FLAG_IF_CHANGED)
        // The page's write button.
        activity.tap(R.id.button_forward)

        waitFor { activity.stateHandler.state is SuccessState }
        assertArrayEquals(byteArrayOf(0x09, 0xC4.toByte()), device.read(0x0040, 2))
    }
}
