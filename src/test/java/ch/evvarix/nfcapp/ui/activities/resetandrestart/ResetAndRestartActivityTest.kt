package ch.evvarix.nfcapp.ui.activities.resetandrestart

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.os.Looper
import app.config.state.ConfigurationState
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.model.raw.SerialNumber
import ch.evvarix.nfcapp.ui.activities.ConfigurationActivity
import ch.evvarix.nfcapp.ui.activities.VavapScanActivity
import ch.evvarix.nfcapp.ui.activities.tap
import dialogs.ConfigurationDialogs
import org.junit.Assert.assertArrayEquals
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

/**
 * Reset and restart as the configuration screen starts them (ConfigurationDialogs, which the
 * RESET_CONFIGURATION and RESTART_DEVICE buttons resolve to), with the device stand-in held to the
 * phone.
 */
@RunWith(RobolectricTestRunner::class)
class ResetAndRestartActivityTest {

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

    /** The configuration screen of the device, as the scan opens it. */
    private fun configurationScreen(): ConfigurationActivity {
        val intent = Intent(app, VavapScanActivity::class.java).putExtra("keyNoProjectContext", true)
        val scan = Robolectric.buildActivity(VavapScanActivity::class.java, intent).setup()
        scan.newIntent(device.createTagIntent())
        val configuration = started(scan.get(), ConfigurationActivity::class.java.name)
        return Robolectric.buildActivity(ConfigurationActivity::class.java, configuration).setup().get()
    }

    private fun open(start: (ConfigurationActivity) -> Unit): ResetAndRestartActivity {
        val configuration = configurationScreen()
        start(configuration)
        val intent = started(configuration, ResetAndRestartActivity::class.java.name)
        val controller = Robolectric.buildActivity(ResetAndRestartActivity::class.java, intent).setup()
        controller.newIntent(device.createTagIntent())
        return controller.get()
    }

    @Test
    fun resetWritesTheResetValueAndTheRestartFollows() {
        val activity = open { ConfigurationDialogs.reset(it, it.ui.get().configuration) }
        assertEquals(ConfigurationState.RESET_CONFIGURATION_WARNING, activity.stateHandler.state)

        activity.tap(R.id.button_forward)

        waitFor { activity.stateHandler.state == ConfigurationState.RESTART_IN_PROGRESS }
        assertArrayEquals(byteArrayOf(1), device.read(0x1010, 1))
        assertArrayEquals(byteArrayOf(0), device.read(0x1011, 1))
    }

    @Test
    fun restartWithoutUnwrittenChangesWritesTheRestartValueAtOnce() {
        val activity = open { ConfigurationDialogs.restart(it, it.ui.get().configuration, emptySet()) }

        waitFor { activity.stateHandler.state == ConfigurationState.RESTART_IN_PROGRESS }
        assertArrayEquals(byteArrayOf(1), device.read(0x1011, 1))
    }
}
