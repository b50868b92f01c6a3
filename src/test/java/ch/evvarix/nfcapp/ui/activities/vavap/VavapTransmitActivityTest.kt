package ch.evvarix.nfcapp.ui.activities.vavap

import android.view.View
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.cloud.CloudTestSetup.Companion.PROJECT
import ch.evvarix.nfcapp.cloud.CloudTestSetup.Companion.SITE_DEVICE
import ch.evvarix.nfcapp.model.raw.SerialNumber
import ch.evvarix.nfcapp.ui.activities.VavapTransmitActivity
import ch.evvarix.nfcapp.ui.activities.WriteState
import ch.evvarix.nfcapp.ui.activities.waitFor
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VavapTransmitActivityTest : VavapCloudTest() {
    @Test
    fun commissioningWritesTheProjectValuesAndSendsTheRequest() {
        val serial = SerialNumber(1, 23, 45, 1, 234, 0, 5, 6)
        val device = VavapTestApp.device(serial)
        val leaf = VavapTestApp.openVav1()
        leaf.findViewById<View>(R.id.button_write_configuration).performClick()
        val transmit = VavapTestApp.startFor(leaf, "ch.evvarix.nfcapp.ACTION_TRANSMIT", VavapTransmitActivity::class.java)

        transmit.newIntent(device.createTagIntent())

        waitFor { transmit.get().stateUi.currentState == WriteState.SUCCESS }
        // Vmin 80 and Vmax 250 m3/h at factor 0.1 (800 and 2500), high byte first.
        assertArrayEquals(byteArrayOf(0x03, 0x20, 0x09, 0xC4.toByte()), device.read(0x0042, 4))
        waitFor { cloud.deviceValue(PROJECT, SITE_DEVICE, "assignedserial") != null }
        assertEquals(serial.toString(), cloud.deviceValue(PROJECT, SITE_DEVICE, "assignedserial"))
    }
}
