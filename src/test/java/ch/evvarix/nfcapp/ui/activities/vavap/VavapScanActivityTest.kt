/*
 * Checks that scanning, from VAV 1's screen, a box that the project assigns to another device
 * opens AssignmentMismatchActivity. The screen is built from the intent the scan screen fired.
 */
package ch.evvarix.nfcapp.ui.activities.vavap

import android.view.View
import android.widget.TextView
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.ui.activities.VavapScanActivity
import ch.evvarix.nfcapp.ui.activities.scanHeld
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VavapScanActivityTest : VavapCloudTest() {
    @Test
    fun aDeviceOfAnotherBoxOpensTheMismatchScreen() {
        val leaf = VavapTestApp.openVav1()
        leaf.findViewById<View>(R.id.button_check_configuration).performClick()
        val scan = VavapTestApp.startFor(leaf, "ch.evvarix.nfcapp.ACTION_SCAN", VavapScanActivity::class.java)

        // startCloud assigns OTHER_BOX_SERIAL to vav-2, so this box does not belong to VAV 1.
        scanHeld(scan, VavapTestApp.device(VavapTestApp.OTHER_BOX_SERIAL))

        val intent = VavapTestApp.startedOf(scan.get(), AssignmentMismatchActivity::class.java)
        val mismatch = Robolectric.buildActivity(AssignmentMismatchActivity::class.java, intent).setup().get()
        val text = mismatch.findViewById<TextView>(R.id.message_text).text.toString()
        // The message gives the full path of the device the serial is assigned to.
        assertEquals(leaf.getString(R.string.assignmentMismatchMessage, "Site/Building A/Room 1/VAV 2"), text)
    }
}
