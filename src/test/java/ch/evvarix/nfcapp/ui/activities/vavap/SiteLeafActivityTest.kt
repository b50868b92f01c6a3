/*
 * Walks the signed-in app from the project list down the site tree to VAV 2 and checks how its
 * screen shows states the cloud has no values for. Each VavapTestApp.tap starts the next node or
 * device screen from the intent the previous screen fired. The cloud and the per-test cleanup come
 * from VavapCloudTest.
 */
package ch.evvarix.nfcapp.ui.activities.vavap

import android.widget.ImageView
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.ui.activities.vavap.VavapTestApp.tap
import ch.evvarix.nfcapp.ui.activities.waitFor
import ch.evvarix.vavap.sitemodelV2.model.state.CommissioningState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SiteLeafActivityTest : VavapCloudTest() {
    @Test
    fun aDeviceTheCloudHasNotReportedOnShowsItsStatesAsNotYetKnown() {
        VavapTestApp.signIn()
        val projects = VavapTestApp.open(SiteProjectsActivity::class.java)
        val list = projects.findViewById<ListView>(R.id.project_list_view)
        waitFor { list.adapter != null }
        // Row 0 of the project list opens the project's first screen; each of the four taps below
        // takes row 0 of the screen before it.
        var screen = tap(projects, list, 0)
        // Site, Building A, Room 1, VAV 2: the project stores no commissioning, download or OEM state for VAV 2.
        for (row in listOf(0, 0, 0, 0)) {
            screen = tap(screen, screen.findViewById(R.id.node_list_view), row)
        }

        assertEquals("VAV 2", screen.findViewById<TextView>(R.id.header_subtitle).text.toString())
        // With no commissioning state stored, the spinner shows PENDING.
        assertEquals(CommissioningState.PENDING, screen.findViewById<Spinner>(R.id.state_spinner).selectedItem)
        for (icon in listOf(R.id.download_state_pic, R.id.oem_state_pic)) {
            // The download and OEM states show the question-mark icon; createdFromResId gives the
            // resource id the drawable was loaded from.
            assertEquals(R.drawable.ic_questionmark, shadowOf(screen.findViewById<ImageView>(icon).drawable).createdFromResId)
        }
    }
}
