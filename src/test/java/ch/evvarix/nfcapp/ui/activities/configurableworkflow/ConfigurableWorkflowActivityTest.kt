package ch.evvarix.nfcapp.ui.activities.configurableworkflow

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.os.Looper
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.model.raw.SerialNumber
import ch.evvarix.nfcapp.ui.activities.ConfigurationActivity
import ch.evvarix.nfcapp.ui.activities.VavapScanActivity
import ch.evvarix.nfcapp.ui.activities.tap
import dirtyflag.DirtyFlagMode
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertSame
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
import workflow.DeviceOwnershipTransfer
import java.math.BigDecimal
import ch.evvarix.nfcapp.ui.activities.waitFor

/**
 * The profile's configurable workflow (AirFlowSetUp: configure, write, configure) as its
 * CONFIGURED_WORKFLOW button starts it, with the device stand-in held to the phone.
 */
@RunWith(RobolectricTestRunner::class)
class ConfigurableWorkflowActivityTest {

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
    fun theWorkflowWalksItsStepsInOrder() {
        val scan = Robolectric.buildActivity(VavapScanActivity::class.java,
            Intent(app, VavapScanActivity::class.java).putExtra("keyNoProjectContext", true)).setup()
        scan.newIntent(device.createTagIntent())
        val configuration = Robolectric.buildActivity(ConfigurationActivity::class.java,
            started(scan.get(), ConfigurationActivity::class.java.name)).setup().get()
        DeviceOwnershipTransfer.transfer(configuration, configuration.ui.get().configuration, "AirFlowSetUp")
        val activity = Robolectric.buildActivity(ConfigurableWorkflowActivity::class.java,
            started(configuration, ConfigurableWorkflowActivity::class.java.name)).setup().get()
        val (configure, write, limits) = activity.states

        assertSame(configure, activity.stateHandler.state)
        activity.editedConfiguration.setValue("Vnom", BigDecimal(2500), DirtyFlagMode.SET_DIRTY_FLAG_IF_CHANGED)
        activity.tap(R.id.button_forward)

        waitFor { activity.stateHandler.state === limits }
        assertArrayEquals(byteArrayOf(0x09, 0xC4.toByte()), device.read(0x0040, 2))
        activity.tap(R.id.button_forward)
        assertTrue(activity.isFinishing)
    }
}
