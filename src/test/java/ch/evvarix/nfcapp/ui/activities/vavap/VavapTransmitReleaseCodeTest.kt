/*
 * Checks that a write without a release code leaves the profile's release-code OEM values as the
 * box has them, while the air flows are still written. The companion starts its own cloud with a
 * site that also asks for OEM primary 9, so the class does not inherit VavapCloudTest. The box is
 * built from the bundled profile XML with changed defaults.
 */
package ch.evvarix.nfcapp.ui.activities.vavap

import android.view.View
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.model.raw.SerialNumber
import ch.evvarix.nfcapp.ui.activities.VavapTransmitActivity
import ch.evvarix.nfcapp.ui.activities.WriteState
import ch.evvarix.nfcapp.ui.activities.waitFor
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.cloud.CloudServerStandIn
import standin.device.DeviceStandIn
import ch.evvarix.nfcapp.cloud.clearCloudTables

/** Commissioning without a release code: the OEM values the profile locks behind one stay as the device has them. */
@RunWith(RobolectricTestRunner::class)
class VavapTransmitReleaseCodeTest {
    /**
     * The cloud is started once for the class and stopped after it.
     */
    companion object {
        private lateinit var cloud: CloudServerStandIn

        /** The project asks for OEM primary (datapoint 12) 9 besides the air flows. */
        @BeforeClass @JvmStatic
        fun start() { cloud = VavapTestApp.startCloud(VavapTestApp.SITE.replace("{\"key\":\"21\"", "{\"key\":\"12\",\"value\":\"9\"},{\"key\":\"21\"")) }

        @AfterClass @JvmStatic
        fun stop() = cloud.stop()
    }

    /**
     * Empties the app's cloud tables after each test, so one test's state does not carry into the
     * next.
     */
    @After
    fun clean() = clearCloudTables()

    @Test
    fun releaseCodeLockedOemValuesStayAsTheDeviceHasThemWithoutACode() {
        // A calibrated device: OEM primary 5, secondary 6, status 1.
        val profile = RuntimeEnvironment.getApplication().assets.open("profiles/PROFILE_DDV_04_3E0028.xml")
            .use { String(it.readBytes()) }
            .replace(Regex("(name=\"Oem(Secondary|Primary|Status)\".*?default=\")0\"", RegexOption.DOT_MATCHES_ALL)) {
                // Group 1 keeps the text up to default=" and group 2 picks the value; for example,
                // name="OemPrimary" with default="0" becomes default="5".
                it.groupValues[1] + mapOf("Secondary" to "6", "Primary" to "5", "Status" to "1")[it.groupValues[2]] + "\""
            }
        val device = DeviceStandIn.fromProfileXml(profile.byteInputStream(), SerialNumber(1, 23, 45, 1, 234, 0, 5, 8), true)
        val leaf = VavapTestApp.openVav1()
        leaf.findViewById<View>(R.id.button_write_configuration).performClick()
        val transmit = VavapTestApp.startFor(leaf, "ch.evvarix.nfcapp.ACTION_TRANSMIT", VavapTransmitActivity::class.java)

        // Holding the box is delivered as a new tag intent to the running transmit screen.
        transmit.newIntent(device.createTagIntent())

        waitFor { transmit.get().stateUi.currentState == WriteState.SUCCESS }
        // Secondary 6, then primary 5, as two bytes each with the high byte first; primary is
        // still 5, not the project's 9.
        assertArrayEquals(byteArrayOf(0, 6, 0, 5), device.read(0x0050, 4))
        // The air flows are written anyway: 0x0320 is 800 and 0x09C4 is 2500.
        assertArrayEquals(byteArrayOf(0x03, 0x20, 0x09, 0xC4.toByte()), device.read(0x0042, 4))
    }
}
