/*
 * Drives the Bluetooth converter flow through Robolectric. BluetoothLePhoneApp declares the LE
 * feature before the application starts. Each test then switches the adapter on, grants scan and
 * connect permission, chooses the first converter discovery lists on ConnectionSettingsActivity,
 * and opens VavapScanActivity. One test places a device built from a profile asset on the
 * converter and checks the Serial number row of the ConfigurationActivity the scan starts. The
 * other powers the converter down and follows the firmware update dialogs through the scan
 * screen's write states. waitFor pumps the main looper while background work posts back.
 */
package ch.evvarix.nfcapp.ui.activities

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.application.VavapAssistantApplication
import ch.evvarix.nfcapp.model.raw.SerialNumber
import ch.evvarix.nfcapp.ui.parts.ConnectionSettingsItemView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import standin.device.DeviceStandIn

/** A phone with Bluetooth LE: the app reads that once, when it starts. */
class BluetoothLePhoneApp : VavapAssistantApplication() {
    override fun onCreate() {
        // Set before super.onCreate runs, so the feature is already present when the application
        // checks for it.
        shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        super.onCreate()
    }
}

/**
 * The Bluetooth NFC converter as the app joins it: chosen on the connection settings screen, then
 * a device put on the converter (the converter stand-in) is read by the scan screen; when the
 * converter goes into power saving the scan screen asks for its firmware update.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = BluetoothLePhoneApp::class)
class ConverterScreensTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Given to the device below; the first test expects toShortString() of it in the Serial number
     * row.
     */
    private val serialNumber = SerialNumber(1, 23, 45, 1, 234, 0, 5, 8)
    /**
     * The asset stream is closed by use once the device is built from it.
     */
    private val device = app.assets.open("profiles/PROFILE_DDV_04_3E0022.xml")
        .use { DeviceStandIn.fromProfileXml(it, serialNumber, true) }

    @Before
    fun bluetoothOn() {
        // getDefaultAdapter is deprecated; the suppression only silences that warning.
        @Suppress("DEPRECATION")
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        // Both runtime permissions are granted up front, so the screens need not request them.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
    }

    /** Chooses the converter that discovery lists on the connection settings screen. */
    private fun chooseConverter() {
        // setup() runs create, start, post-create, resume and visible, so discovery starts as in a
        // real launch.
        val settings = Robolectric.buildActivity(ConnectionSettingsActivity::class.java).setup()
        val entries = settings.get().findViewById<ViewGroup>(R.id.connection_entries_radio_group)
        // Discovery is asynchronous; waitFor idles the main looper until the first entry arrives,
        // or fails after 30 s.
        waitFor { entries.childCount > 0 }
        val converter = entries.getChildAt(0) as ConnectionSettingsItemView
        val name = converter.findViewById<TextView>(R.id.name_text)
        val radio = converter.findViewById<View>(R.id.radio_button)
        // the entry spans the screen, its name on one line with the radio button
        assertEquals(entries.width, converter.width)
        // Equal edges mean the radio button ends exactly where the name begins, with no gap
        // between them.
        assertEquals(radio.right, name.left)
        assertEquals("ZIP-BT-NFC 0001", name.text.toString())
        converter.performClick()
        // The entry must be checked before the settings screen is closed, so the choice is in
        // effect for the scan screen.
        assertTrue(converter.isChecked)
        // Closed through the full lifecycle before the scan screen is built.
        settings.pause().stop().destroy()
    }

    private fun scanScreen(): VavapScanActivity {
        chooseConverter()
        // keyNoProjectContext set to true opens the scan screen without a project, as the other
        // scan screens in these tests are opened.
        val scan = Robolectric.buildActivity(VavapScanActivity::class.java,
            Intent(app, VavapScanActivity::class.java).putExtra("keyNoProjectContext", true)).setup().get()
        // Confirms the converter chosen above is seen as available before a test acts on it.
        assertTrue(scan.isBluetoothAvailable())
        return scan
    }

    @Test
    fun deviceOnTheConverterIsReadAndShown() {
        val scan = scanScreen()

        // Reading then runs in the background, so the result is awaited below.
        scan.bluetoothConverterManager.placeDevice(device)

        var configuration: Intent? = null
        waitFor {
            // nextStartedActivity pops one started intent per call and returns null when none is
            // left, so the sequence drains the started intents and keeps the first
            // ConfigurationActivity one; the others are dropped.
            configuration = generateSequence { shadowOf(scan).nextStartedActivity }
                .firstOrNull { it.component?.className == ConfigurationActivity::class.java.name }
            configuration != null
        }
        val activity = Robolectric.buildActivity(ConfigurationActivity::class.java, configuration).setup().get()
        val rows = mutableListOf<View>()
        fun collect(view: View) {
            if (view.id == R.id.parameter_box) rows += view
            if (view is ViewGroup) (0 until view.childCount).forEach { collect(view.getChildAt(it)) }
        }
        collect(activity.findViewById(R.id.configuration_sections))
        // single fails if no row, or more than one row, carries the label.
        val serial = rows.single { it.findViewById<TextView>(R.id.label).text.toString() == "Serial number" }
        assertEquals(serialNumber.toShortString(), serial.findViewById<TextView>(R.id.displayView).text.toString())
    }

    @Test
    fun converterGoingIntoPowerSavingAsksForTheFirmwareUpdateWhichRuns() {
        val scan = scanScreen()

        // The assertions that follow expect the dialog and the state to be set right away, without
        // idling the looper.
        scan.bluetoothConverterManager.powerDown()

        val request = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(app.getString(R.string.firmware_update_required_title), shadowOf(request).title.toString())
        assertEquals(WriteState.CONVERTER_POWER_SAVING, scan.stateUi.currentState)
        request.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling lets the posted click handling run before the state is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(WriteState.CONVERTER_UPDATE, scan.stateUi.currentState)
        // The update runs in the background; the wait ends once a different dialog, compared by
        // identity, replaces the request, and that dialog must be the success one.
        waitFor { ShadowAlertDialog.getLatestAlertDialog() !== request }
        assertEquals(app.getString(R.string.firmware_update_successful_title),
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title.toString())
    }
}
