/*
 * Exercises the NFC device screens end to end with Robolectric. phoneWithNfc switches NFC on
 * before each test. scan() goes through configurationScreen to get a ConfigurationActivity for a
 * device built from a profile asset. row and enter find and edit parameter rows by their label.
 * writeLocation chains the edit, the write button, the transmit screen resolved from an implicit
 * intent, and the configuration screen it starts back. The tests then check the bytes stored in
 * the device, the exported e-mail text, and the range check that keeps a refused value from being
 * written.
 */
package ch.evvarix.nfcapp.ui.activities

import android.content.Intent
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.model.raw.SerialNumber
import ch.evvarix.nfcapp.ui.activities.vavap.VavapTestApp
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import java.nio.charset.StandardCharsets

/**
 * The device screens as the app joins them: a device (the device stand-in) held to the scan screen
 * is read and shown on the configuration screen, edited there, written by the transmit screen and
 * shared as text.
 */
@RunWith(RobolectricTestRunner::class)
class DeviceScreensTest {

    private val app = RuntimeEnvironment.getApplication()
    private val serialNumber = SerialNumber(1, 23, 45, 1, 234, 0, 5, 6)
    private val device = app.assets.open("profiles/PROFILE_DDV_04_3E0022.xml")
        .use { DeviceStandIn.fromProfileXml(it, serialNumber, true) }

    @Before
    fun phoneWithNfc() {
        // NFC must exist and be enabled before the scan screen is built, or it cannot take a held
        // tag.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        ShadowNfcAdapter.setNfcHardwareExists(true)
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true)
    }

    /** Holds the device to the scan screen and opens the configuration screen the scan starts. */
    private fun scan(): ConfigurationActivity = configurationScreen(device)

    /** The row of the parameter with the given label on the screen shown. */
    private fun row(activity: ConfigurationActivity, label: String): View {
        // Depth-first walk over the sections, collecting every parameter_box; single makes a
        // missing or duplicated label fail.
        val rows = mutableListOf<View>()
        fun collect(view: View) {
            if (view.id == R.id.parameter_box) rows += view
            if (view is ViewGroup) (0 until view.childCount).forEach { collect(view.getChildAt(it)) }
        }
        collect(activity.findViewById(R.id.configuration_sections))
        return rows.single { it.findViewById<TextView>(R.id.label).text.toString() == label }
    }

    private fun enter(activity: ConfigurationActivity, label: String, text: String): View {
        val row = row(activity, label)
        row.findViewById<EditText>(R.id.editorView).apply {
            // The editor is only shown for an editable row, so this also asserts the parameter can
            // be edited.
            assertTrue(isShown)
            setText(text)
            // Done confirms the value as the keyboard's key would; the screen takes the value up
            // on this action.
            onEditorAction(EditorInfo.IME_ACTION_DONE)
        }
        return row
    }

    private fun showScreen(activity: ConfigurationActivity, index: Int) {
        // The children are the screen tabs in order; index 1 opens the second screen.
        activity.findViewById<ViewGroup>(R.id.configuration_screens).getChildAt(index).performClick()
    }

    @Test
    fun scanShowsTheDevicesValues() {
        val activity = scan()

        fun shown(label: String) = row(activity, label).findViewById<TextView>(R.id.displayView).text.toString()
        assertEquals(serialNumber.toShortString(), shown("Serial number"))
        assertEquals("VAV AP", shown("Device type"))
        // A device with no location set shows an empty string.
        assertEquals("", shown("Installation location"))
        // Nothing is edited yet, so the write bar stays hidden.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.write_button_layout).visibility)
        assertFalse(activity.isFinishing)
    }

    /**
     * Edits the installation location, writes it through the transmit screen (the app's transmit
     * screen, VavapTransmitActivity, answers TransmitActivity's implicit intent; the device is held to it)
     * and returns the configuration screen the transmit screen goes back to.
     */
    private fun writeLocation(activity: ConfigurationActivity, location: String): ConfigurationActivity {
        enter(activity, "Installation location", location)
        // The write bar appears once an edit is pending.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.write_button_layout).visibility)
        // The second child of the write bar is tapped, so this relies on that child order.
        activity.findViewById<ViewGroup>(R.id.write_button_layout).getChildAt(1).performClick()
        // Started intents are drained until one with the transmit action comes up.
        val transmitIntent = started(activity) { it.action == "ch.evvarix.nfcapp.ACTION_TRANSMIT" }
        val transmit = Robolectric.buildActivity(VavapTransmitActivity::class.java,
            VavapTestApp.resolved(activity, transmitIntent, VavapTransmitActivity::class.java)).setup()
        // Holding the device while the transmit screen is in front delivers the tag through
        // onNewIntent.
        hold(transmit, device)
        // After writing, the transmit screen starts ConfigurationActivity again, and that intent
        // builds the screen returned.
        val back = started(transmit.get()) { it.component?.className == ConfigurationActivity::class.java.name }
        return Robolectric.buildActivity(ConfigurationActivity::class.java, back).setup().get()
    }

    @Test
    fun editedValueIsWrittenThroughTheTransmitScreenAndReadBack() {
        val written = writeLocation(scan(), "Room 12")

        val location = "Room 12".toByteArray(StandardCharsets.UTF_8)
        // The location is read straight from the device as raw UTF-8 at address 0x0030; "Room 12"
        // takes 7 bytes.
        assertArrayEquals(location, device.read(0x0030, location.size))
        assertEquals("Room 12", row(written, "Installation location").findViewById<TextView>(R.id.displayView).text.toString())
        // After the write nothing is pending, so the bar is hidden again.
        assertEquals(View.GONE, written.findViewById<View>(R.id.write_button_layout).visibility)
    }

    @Test
    fun exportedTextHoldsTheEditedValue() {
        val written = writeLocation(scan(), "Room 12")

        // The e-mail entry starts a chooser wrapping an ACTION_SEND intent.
        shadowOf(written).clickMenuItem(R.id.action_email)

        val chooser = started(written) { it.action == Intent.ACTION_CHOOSER }
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // The first three lines of the text are the location, the short serial and the device
        // type, in that order.
        val header = send.getStringExtra(Intent.EXTRA_TEXT)!!.lines().take(3)
        assertEquals(listOf("Room 12", serialNumber.toShortString(), "VAV AP"), header)
        // Only the part before " [" is compared, so whatever the subject adds after it is ignored.
        assertEquals("Configuration of VAV AP", send.getStringExtra(Intent.EXTRA_SUBJECT)!!.substringBefore(" ["))
    }

    @Test
    fun valueOutOfItsRangeIsRefusedAndNotWritten() {
        val activity = scan()
        // The Nominal air flow row lies on the second screen, and enter requires its editor to be
        // shown.
        showScreen(activity, 1)

        // 2500 lies above the range maximum of 2000.0.
        val row = enter(activity, "Nominal air flow", "2500")

        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.validation_marker).visibility)
        // The message shows the allowed minimum and maximum joined by an en dash.
        assertEquals("0.0 \u2013 2000.0", row.findViewById<TextView>(R.id.validation_message).text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.write_button_layout).visibility)
        // The refused value is not taken into the edited configuration, so no change is pending.
        assertTrue(activity.ui.get().editedConfiguration.let { !it.hasPendingChanges() })

        // a valid value after the refused one can be written
        enter(activity, "Nominal air flow", "240")
        // Valid input hides the marker as INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, row.findViewById<View>(R.id.validation_marker).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.write_button_layout).visibility)
    }
}
