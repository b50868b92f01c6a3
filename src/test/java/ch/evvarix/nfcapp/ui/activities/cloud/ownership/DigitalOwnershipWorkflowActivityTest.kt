/*
 * Transfers a device's ownership to group-7 through DigitalOwnershipWorkflowActivity, started the
 * way the configuration screen's "Transfer ownership" row starts it. Before any test runs, user-1
 * is made a CLOUD_DEVICE_OWNER member of that group. The device is registered on the server under
 * its serial number, NFC id and SIC. The test then clicks through the configuration screen, the
 * other-owner option and the warning, until the server reports group-7 as the owner.
 */
package ch.evvarix.nfcapp.ui.activities.cloud.ownership

import ch.evvarix.nfcapp.cloud.CloudDevice
import ch.evvarix.nfcapp.ui.activities.tap
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import ch.evvarix.nfcapp.R
import ownership.OwnershipWorkflowState
import ch.evvarix.nfcapp.ui.activities.waitFor
import ch.evvarix.nfcapp.ui.activities.readDevice
import ch.evvarix.nfcapp.ui.activities.configurationScreen
import ch.evvarix.nfcapp.ui.activities.deviceStandIn
import ch.evvarix.nfcapp.ui.activities.started
import ch.evvarix.nfcapp.ui.activities.tapRow
import android.widget.CheckBox
import org.junit.Assert.assertEquals
import ch.evvarix.nfcapp.cloud.CloudStandInTest
import ch.evvarix.nfcapp.cloud.signedInParts
import ch.evvarix.nfcapp.cloud.networkAvailable

@RunWith(RobolectricTestRunner::class)
class DigitalOwnershipWorkflowActivityTest : CloudStandInTest() {
    companion object {
        @BeforeClass
        @JvmStatic
        fun owner() {
            // Runs once before the tests, so user-1 already belongs to group-7 with this role when
            // the transfer is requested.
            server.addGroupMember("group-7", "user-1", "CLOUD_DEVICE_OWNER")
        }
    }

    @Test
    fun transferMovesTheDeviceToTheNewOwner() {
        // Called for the signed-in state it leaves behind.
        signedInParts()
        networkAvailable()
        val device = CloudDevice(readDevice("PROFILE_DDV_04_3E0025"))
        val deviceId = server.addDevice(device.serialNumber, device.nfcId, device.sic)

        val configurationScreen = configurationScreen(deviceStandIn("PROFILE_DDV_04_3E0025"))
        // Clicks the second child of configuration_screens before the Device section is looked up.
        configurationScreen.findViewById<ViewGroup>(R.id.configuration_screens).getChildAt(1).performClick()
        // the collapsed "Device" section, which holds the buttons
        val titles = ArrayList<View>().also { configurationScreen.window.decorView.findViewsWithText(it, "Device", View.FIND_VIEWS_WITH_TEXT) }
        // Several views may carry the text "Device". single keeps only the one with the section
        // title id, and fails unless there is exactly one.
        titles.single { it.id == R.id.section_title_text }.performClick()
        configurationScreen.tapRow("Transfer ownership")
        // The workflow is built from the intent that the configuration screen started when the row
        // was tapped.
        val activity = Robolectric.buildActivity(DigitalOwnershipWorkflowActivity::class.java,
            started(configurationScreen, DigitalOwnershipWorkflowActivity::class.java.name)).setup().get()

        // Reads the text of the checkbox inside the given option view.
        fun label(option: Int) = activity.findViewById<View>(option).findViewById<CheckBox>(R.id.description_checkbox).text.toString()
        assertEquals("Claim the device for me and keep its data", label(R.id.claim_to_logged_in_user_with_data))
        assertEquals("Transfer the device to another user or group and keep its data", label(R.id.claim_to_other_user_with_data))
        val otherOwner = activity.findViewById<View>(R.id.claim_to_other_user_with_data)
        (otherOwner.parent as ViewGroup).getChildAt(2).let { it as EditText }.setText("group-7")
        otherOwner.findViewById<Button>(R.id.button_forward).performClick()
        // Choosing another owner leads first to a warning state, and that warning has to be
        // confirmed before the transfer goes on.
        waitFor { activity.stateHandler.state == OwnershipWorkflowState.WARN_DEVICE_DATA_WILL_NOT_BE_ACCESSABLE }
        // the warning's OK button
        activity.tap(R.id.button_forward)

        // Polls the server for the new owner. If waitFor times out with an IllegalStateException,
        // it is rethrown as an AssertionError listing the workflow state, the current owner and
        // every request the server saw.
        try { waitFor { server.deviceOwner(deviceId) == "group-7" } } catch (e: IllegalStateException) { throw AssertionError("state " + activity.stateHandler.state + " owner " + server.deviceOwner(deviceId) + " requests " + server.requests().map { it.method + " " + it.path }) }
    }
}
