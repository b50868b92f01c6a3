package ch.evvarix.nfcapp.ui.activities.vavap

import android.os.Looper
import android.view.View
import android.widget.Spinner
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.cloud.CloudTestSetup.Companion.PROJECT
import ch.evvarix.nfcapp.cloud.CloudTestSetup.Companion.SITE_DEVICE
import ch.evvarix.nfcapp.cloud.networkComesBack
import ch.evvarix.nfcapp.model.raw.SerialNumber
import ch.evvarix.nfcapp.ui.activities.VavapScanActivity
import ch.evvarix.nfcapp.ui.activities.VavapTransmitActivity
import ch.evvarix.nfcapp.ui.activities.WriteState
import ch.evvarix.nfcapp.ui.activities.closeFinished
import ch.evvarix.nfcapp.ui.activities.hold
import ch.evvarix.nfcapp.ui.activities.scanHeld
import ch.evvarix.nfcapp.ui.activities.waitFor
import ch.evvarix.vavap.sitemodelV2.model.state.CommissioningState
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VavapTransmitActivityTest : VavapCloudTest() {
    @Test
    fun commissioningWritesTheProjectValuesToTheBoxHeldNextAndSendsTheRequest() {
        val boxA = VavapTestApp.device(VavapTestApp.OTHER_BOX_SERIAL)
        val factoryValues = boxA.read(0x0042, 4)
        val serial = SerialNumber(1, 23, 45, 1, 234, 0, 5, 6)
        val boxB = VavapTestApp.device(serial)
        val leaf = VavapTestApp.openVav1()
        leaf.findViewById<View>(R.id.button_check_configuration).performClick()
        val scan = VavapTestApp.startFor(leaf, "ch.evvarix.nfcapp.ACTION_SCAN", VavapScanActivity::class.java)
        scanHeld(scan, boxA)
        VavapTestApp.startedOf(scan.get(), AssignmentMismatchActivity::class.java)
        closeFinished(scan)
        // The user goes on once the scan's report of box A has reached the cloud.
        waitFor { cloud.requests().any { it.path.endsWith("/triggerUpdate") } }

        leaf.findViewById<View>(R.id.button_write_configuration).performClick()
        val transmit = VavapTestApp.startFor(leaf, "ch.evvarix.nfcapp.ACTION_TRANSMIT", VavapTransmitActivity::class.java)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(WriteState.READY, transmit.get().stateUi.currentState)
        // A look at the settings from the app bar leaves the configuration to write as it is.
        shadowOf(transmit.get()).clickMenuItem(R.id.action_showSettings)
        hold(transmit, boxB)

        waitFor { transmit.get().stateUi.currentState == WriteState.SUCCESS }
        // Vmin 80 and Vmax 250 m3/h at factor 0.1 (800 and 2500), high byte first.
        assertArrayEquals(byteArrayOf(0x03, 0x20, 0x09, 0xC4.toByte()), boxB.read(0x0042, 4))
        assertArrayEquals(factoryValues, boxA.read(0x0042, 4))
        waitForCloud { cloud.deviceValue(PROJECT, SITE_DEVICE, "assignedserial") != null }
        assertEquals(serial.toString(), cloud.deviceValue(PROJECT, SITE_DEVICE, "assignedserial"))

        // Back on the leaf, the user marks the commissioning as failed: the device data sent with it carries that state.
        leaf.findViewById<Spinner>(R.id.state_spinner).setSelection(CommissioningState.ERROR.ordinal)
        waitForCloud { cloud.deviceValue(PROJECT, SITE_DEVICE, "state") == CommissioningState.ERROR.name }
        assertTrue(cloud.deviceSamples(cloud.deviceIdForSerial(serial.toString())).last().contains("\"eEI7aj38.3\":\"ERROR\""))
    }

    /**
     * Waits for [condition] of the cloud. A request posted while an earlier upload still runs goes with the next upload,
     * which the network coming back starts, so the network drops and comes back once a second.
     */
    private fun waitForCloud(condition: () -> Boolean) {
        var nextNetworkChange = System.currentTimeMillis() + 1000
        waitFor {
            if (System.currentTimeMillis() > nextNetworkChange) {
                networkComesBack()
                nextNetworkChange = System.currentTimeMillis() + 1000
            }
            condition()
        }
    }
}
