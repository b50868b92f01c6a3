/*
 * Drives the already-assigned case end to end. VAV 1's write button starts the transmit screen.
 * Holding the box that the cloud assigns to vav-2 opens TransmitWorkflowActivity, and its yes
 * button starts a second transmit screen, where the box is held again. The test then polls the
 * cloud until the serial has moved from vav-2 to SITE_DEVICE.
 */
package ch.evvarix.nfcapp.ui.activities.vavap

import android.view.View
import android.widget.TextView
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.cloud.CloudTestSetup.Companion.PROJECT
import ch.evvarix.nfcapp.cloud.CloudTestSetup.Companion.SITE_DEVICE
import ch.evvarix.nfcapp.ui.activities.VavapTransmitActivity
import ch.evvarix.nfcapp.ui.activities.WriteState
import ch.evvarix.nfcapp.ui.activities.vavap.VavapTestApp.OTHER_BOX_SERIAL
import ch.evvarix.nfcapp.ui.activities.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Commissioning a device the project has on another box: the app asks, and on yes moves the assignment. */
@RunWith(RobolectricTestRunner::class)
class TransmitWorkflowActivityTest : VavapCloudTest() {
    @Test
    fun yesMovesTheAssignmentToThisBox() {
        val leaf = VavapTestApp.openVav1()
        leaf.findViewById<View>(R.id.button_write_configuration).performClick()
        val transmit = VavapTestApp.startFor(leaf, "ch.evvarix.nfcapp.ACTION_TRANSMIT", VavapTransmitActivity::class.java)
        // startCloud sets OTHER_BOX_SERIAL as vav-2's assigned serial, so this box leads to the
        // question rather than straight to a write.
        transmit.newIntent(VavapTestApp.device(OTHER_BOX_SERIAL).createTagIntent())
        val workflow = Robolectric.buildActivity(TransmitWorkflowActivity::class.java,
            VavapTestApp.startedOf(transmit.get(), TransmitWorkflowActivity::class.java)).setup().get()
        // The message names the box the serial is assigned to now, VAV 2.
        assertEquals(leaf.getString(R.string.alreadyAssigned, "VAV 2"), workflow.findViewById<TextView>(R.id.message_text).text.toString())

        workflow.findViewById<View>(R.id.button_yes).performClick()
        val write = VavapTestApp.startFor(workflow, "ch.evvarix.nfcapp.ACTION_TRANSMIT", VavapTransmitActivity::class.java)
        // The yes answer starts a new transmit screen, and the box has to be held again for that
        // screen.
        write.newIntent(VavapTestApp.device(OTHER_BOX_SERIAL).createTagIntent())

        waitFor { write.get().stateUi.currentState == WriteState.SUCCESS }
        // The screen reaching SUCCESS does not wait for the cloud, so both assignments are polled
        // before the asserts.
        waitFor { cloud.deviceValue(PROJECT, "vav-2", "assignedserial") == null }
        waitFor { cloud.deviceValue(PROJECT, SITE_DEVICE, "assignedserial") != null }
        assertEquals(OTHER_BOX_SERIAL.toString(), cloud.deviceValue(PROJECT, SITE_DEVICE, "assignedserial"))
        assertNull(cloud.deviceValue(PROJECT, "vav-2", "assignedserial"))
    }
}
