/*
 * Runs the project list, then the watcher started from the list's recorded service intent. It
 * deletes PROJECT on the server once the stream is open and waits until the data facade marks it
 * deleted. The test then uses the project's delete button and checks that a freshly opened list is
 * empty.
 */
package ch.evvarix.nfcapp.ui.activities.vavap

import android.view.View
import android.widget.ListView
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.cloud.CloudTestSetup.Companion.PROJECT
import ch.evvarix.nfcapp.ui.activities.vavap.VavapTestApp.tap
import ch.evvarix.nfcapp.ui.activities.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The watcher the project list starts follows the server's event stream: a project deleted on the server is marked
 * deleted, its screen offers to delete it, and then the list no longer shows it.
 */
@RunWith(RobolectricTestRunner::class)
class UpdateWatcherServiceDeleteTest : VavapCloudTest() {
    @Test
    fun aProjectDeletedOnTheServerLeavesTheList() {
        VavapTestApp.signIn()
        val projects = VavapTestApp.open(SiteProjectsActivity::class.java)
        val list = projects.findViewById<ListView>(R.id.project_list_view)
        waitFor { list.adapter != null }
        // The service intent the project list started; Robolectric records it without running the
        // service.
        val watcherIntent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        val watcher = Robolectric.buildService(UpdateWatcherService::class.java, watcherIntent).create().startCommand(0, 1)
        waitFor { cloud.openStreamCount() > 0 }

        cloud.deleteProject(PROJECT)

        // Tapping before the event has been handled would open the project screen without the
        // delete button.
        waitFor { projects.dataFacade.isProjectDeleted(PROJECT) }
        val project = tap(projects, list, 0)
        val delete = project.findViewById<View>(R.id.deleteButton)
        assertEquals(View.VISIBLE, delete.visibility)
        delete.performClick()
        // A newly built list screen reads the projects again, so its adapter reflects the
        // deletion.
        val after = VavapTestApp.open(SiteProjectsActivity::class.java)
        val afterList = after.findViewById<ListView>(R.id.project_list_view)
        waitFor { afterList.adapter != null }
        assertEquals(0, afterList.adapter.count)
        // Destroying the watcher closes its stream before VavapCloudTest's cleanup.
        watcher.destroy()
    }
}
