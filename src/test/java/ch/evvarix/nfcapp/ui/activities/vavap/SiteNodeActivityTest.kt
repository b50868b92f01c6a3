/*
 * Checks the site tree one level at a time from the project list. Each tap goes through
 * VavapTestApp.tap, which starts whichever node or device screen the tap fired. Each level's rows
 * are read with VavapTestApp.titles before the next tap. The cloud comes from VavapCloudTest.
 */
package ch.evvarix.nfcapp.ui.activities.vavap

import android.widget.ListView
import android.widget.TextView
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.ui.activities.vavap.VavapTestApp.tap
import ch.evvarix.nfcapp.ui.activities.vavap.VavapTestApp.titles
import ch.evvarix.nfcapp.ui.activities.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SiteNodeActivityTest : VavapCloudTest() {
    @Test
    fun openingANodeShowsItsChildrenAndDevice() {
        VavapTestApp.signIn()
        val projects = VavapTestApp.open(SiteProjectsActivity::class.java)
        val projectList = projects.findViewById<ListView>(R.id.project_list_view)
        waitFor { projectList.adapter != null }

        val site = tap(projects, projectList, 0)
        assertEquals(listOf("Site"), titles(site.findViewById(R.id.node_list_view)))
        val siteNode = tap(site, site.findViewById(R.id.node_list_view), 0)
        assertEquals(listOf("Building A"), titles(siteNode.findViewById(R.id.node_list_view)))
        val building = tap(siteNode, siteNode.findViewById(R.id.node_list_view), 0)
        // Building A lists its child node before its own device, so VAV 1 is row 1.
        assertEquals(listOf("Room 1", "VAV 1"), titles(building.findViewById(R.id.node_list_view)))

        // Row 1 is a device rather than a node, so the screen that opens is SiteLeafActivity.
        val device = tap(building, building.findViewById(R.id.node_list_view), 1)
        assertEquals(SiteLeafActivity::class.java, device.javaClass)
        assertEquals("VAV 1", device.findViewById<TextView>(R.id.header_subtitle).text.toString())
    }
}
