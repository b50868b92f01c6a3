/*
 * Checks the update offer and its failure path. SiteProjectsActivity starts UpdateWatcherService,
 * and the test runs that service itself from the recorded intent. It waits until the cloud sees an
 * open event stream and pushes a PUBLISH event for PROJECT. The dialog then shown on the site
 * screen names the project. The project is deleted on the server before the user taps update, so
 * the update ends in the failure toast.
 */
package ch.evvarix.nfcapp.ui.activities.vavap

import android.view.View
import android.widget.ListView
import android.widget.TextView
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.cloud.CloudTestSetup.Companion.PROJECT
import ch.evvarix.nfcapp.ui.activities.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** A project published again on the server: the open project screen offers its update, and says so when it fails. */
@RunWith(RobolectricTestRunner::class)
class UpdateProjectsDialogFragmentTest : VavapCloudTest() {
    @Test
    fun aPublishedProjectIsOfferedForUpdateAndAFailedUpdateIsShown() {
        VavapTestApp.signIn()
        val projects = VavapTestApp.open(SiteProjectsActivity::class.java)
        val list = projects.findViewById<ListView>(R.id.project_list_view)
        waitFor { list.adapter != null }
        // Robolectric only records started services, so the test builds the service from the
        // intent the project list started and runs its start command.
        val watcher = Robolectric.buildService(UpdateWatcherService::class.java,
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedService).create().startCommand(0, 1)
        // Pushing before the watcher's stream is open would leave the event with no listener.
        waitFor { cloud.openStreamCount() > 0 }
        val site = VavapTestApp.tap(projects, list, 0)

        // A PUBLISH action for PROJECT, timestamped now, sent as the server's event JSON.
        cloud.pushEvent("""{"@class":"ch.evvarix.vavap.vavapapi.v1.api.to.sse.ProjectDraftStateMessageV1",""" +
            """"timestamp":${System.currentTimeMillis()},"projectId":{"projectid":"$PROJECT"},"action":"PUBLISH"}""")
        // Waits for the dialog that has the update button, not just any dialog.
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.updateProjectButton) != null }

        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(site.getString(R.string.project_has_been_updated_message, "Project One"),
            dialog.findViewById<TextView>(R.id.message_text).text.toString())
        // The project is gone from the server by the time the user updates it.
        watcher.destroy()
        cloud.deleteProject(PROJECT)
        dialog.findViewById<View>(R.id.updateProjectButton).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(site.getString(R.string.could_not_update_project), ShadowToast.getTextOfLatestToast())
    }
}
