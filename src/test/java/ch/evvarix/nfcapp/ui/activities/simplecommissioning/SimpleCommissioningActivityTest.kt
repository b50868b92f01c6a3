package ch.evvarix.nfcapp.ui.activities.simplecommissioning

import android.view.ViewGroup
import android.widget.TextView
import app.ui.configuration.ScreenState
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.model.raw.SerialNumber
import ch.evvarix.nfcapp.ui.activities.tap
import ch.evvarix.nfcapp.ui.activities.tapRow
import ch.evvarix.nfcapp.ui.activities.type
import org.junit.Assert.assertArrayEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import standin.device.DeviceStandIn
import ch.evvarix.nfcapp.ui.activities.waitFor
import ch.evvarix.nfcapp.ui.activities.deviceStandIn
import ch.evvarix.nfcapp.ui.activities.configurationScreen
import ch.evvarix.nfcapp.ui.activities.started

/**
 * Simple commissioning as the configuration screen starts it (SimpleCommissioningLauncher, which
 * the SIMPLE_COMMISSIONING button resolves to): the values typed on its configuration page for the
 * first device are written to the next device held to the phone.
 */
@RunWith(RobolectricTestRunner::class)
class SimpleCommissioningActivityTest {

    private fun device(profile: String, serial: Int) = deviceStandIn(profile, SerialNumber(1, 23, 45, 1, serial, 0, 5, 6))

    /** Reads [first] on the scan screen and taps "Commission devices like this one" on its configuration screen. */
    private fun commissioning(first: DeviceStandIn): ActivityController<SimpleCommissioningActivity> {
        val configuration = configurationScreen(first)
        configuration.findViewById<ViewGroup>(R.id.configuration_screens).getChildAt(1).performClick()
        // the collapsed section "Device" holds the button
        val sections = configuration.findViewById<ViewGroup>(R.id.configuration_sections)
        shadowOf((0 until sections.childCount).map { sections.getChildAt(it).findViewById<TextView>(R.id.section_title_text) }
            .single { it.text.toString() == "Device" }).checkedPerformClick()
        configuration.tapRow("Commission devices like this one")
        return Robolectric.buildActivity(SimpleCommissioningActivity::class.java,
            started(configuration, SimpleCommissioningActivity::class.java.name)).setup()
    }

    @Test
    fun configuredValuesAreWrittenToTheNextDevice() {
        val controller = commissioning(device("PROFILE_DDV_04_3E0025", 234))
        val activity = controller.get()
        activity.type("Nominal air flow", "250")
        // The configuration page's continue button, then the review page's write button.
        activity.tap(R.id.button_forward)
        val next = device("PROFILE_DDV_04_3E0025", 235)
        controller.newIntent(next.createTagIntent())

        activity.tap(R.id.button_forward)

        waitFor { activity.stateHandler.state == ScreenState.SIMPLE_COMMISSIONING_SUCCESSFUL }
        assertArrayEquals(byteArrayOf(0x09, 0xC4.toByte()), next.read(0x0040, 2))
    }

    @Test
    fun deviceOfAnotherTypeIsRefusedAndLeftUnchanged() {
        val controller = commissioning(device("PROFILE_DDV_04_3E0025", 234))
        val activity = controller.get()
        activity.type("Nominal air flow", "250")
        activity.tap(R.id.button_forward)
        val other = device("PROFILE_DDV_04_3E0022", 235)
        val memoryBefore = other.read(0, 0x2000)
        controller.newIntent(other.createTagIntent())

        activity.tap(R.id.button_forward)

        waitFor { activity.stateHandler.state == ScreenState.ERROR_WRITING_TO_DIFFERENTLY_CONFIGURED_DEVICE }
        assertArrayEquals(memoryBefore, other.read(0, 0x2000))
    }
}
