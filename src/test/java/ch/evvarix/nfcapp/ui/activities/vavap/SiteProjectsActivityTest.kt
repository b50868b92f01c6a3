/*
 * Checks that the project list fills from the cloud after sign-in. It shows the one project
 * VavapTestApp.startCloud adds.
 */
package ch.evvarix.nfcapp.ui.activities.vavap

import android.widget.ListView
import android.widget.TextView
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.ui.activities.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SiteProjectsActivityTest : VavapCloudTest() {
    @Test
    fun theListShowsTheCloudsProjects() {
        VavapTestApp.signIn()
        val activity = VavapTestApp.open(SiteProjectsActivity::class.java)
        val list = activity.findViewById<ListView>(R.id.project_list_view)

        // Waiting for a count above zero, and not just for an adapter, lets the list fill from the
        // cloud before the count is checked.
        waitFor { list.adapter != null && list.adapter.count > 0 }

        assertEquals(1, list.adapter.count)
        val row = list.adapter.getView(0, null, list)
        assertEquals("Project One", row.findViewById<TextView>(R.id.listItemTitle).text.toString())
    }
}
