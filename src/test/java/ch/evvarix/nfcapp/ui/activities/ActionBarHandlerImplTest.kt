/*
 * Drives the app's screens against one cloud server started for the whole class, holding a client
 * and one user with a commissioner role. Each test signs in through CloudLoginActivity by typing
 * the credentials and clicking, waits for the activity that sign-in starts, and builds
 * SiteProjectsActivity from that intent. One test checks that a too-old app version answer shows a
 * blocking dialog whose button finishes the screen. Another checks that the options menu shows
 * log-out with the user's full name and no log-in. A third checks that a confirmed log-out empties
 * the local projects, ends the sign-in and starts the login screen.
 */
package ch.evvarix.nfcapp.ui.activities

import android.content.DialogInterface
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.application.VavapAssistantApplication
import ch.evvarix.nfcapp.ui.activities.cloud.CloudLoginActivity
import ch.evvarix.nfcapp.ui.activities.vavap.SiteProjectsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.cloud.CloudServerStandIn

/** The action bar of the app's screens (ActionBarHandlerImpl, as the component builds it) against the cloud stand-in. */
@RunWith(RobolectricTestRunner::class)
class ActionBarHandlerImplTest {

    companion object {
        /**
         * These credentials are both registered on the server and typed into the login screen.
         */
        private const val USER = "ann@example.com"
        private const val PASSWORD = "secret"
        /**
         * Minimal site JSON with one SITE node and an empty device model, which importProject
         * stores as a local project.
         */
        private val SITE = """
            {"siteMetadata":{"id":"s-1","projectId":"P1","name":"Project One","version":"1"},
             "siteStructure":{"metadata":{"id":"structure-1"},
               "data":[{"id":"n-site","name":"Site","nodeType":"SITE","children":[]}]},
             "deviceModel":{"metadata":{"id":"model-1"},"deviceTypes":[],"deviceConfigurations":[],"devices":[]},
             "dynamicData":[]}
        """.trimIndent()
        /**
         * Started once for the class in cloud() and then shared by every test.
         */
        lateinit var server: CloudServerStandIn

        @BeforeClass
        @JvmStatic
        fun cloud() {
            // pointAppHere directs the app's cloud calls here, then a client and the user the
            // tests sign in as are registered.
            server = CloudServerStandIn().start().pointAppHere()
                .addClient("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET")
                .addUser(USER, PASSWORD, "user-1", USER, "Ann", "Example", "METERING_COMMISSIONER")
        }
    }

    /**
     * A getter, so each read asks the application component again instead of keeping one instance.
     */
    private val localProjects
        get() = (RuntimeEnvironment.getApplication() as VavapAssistantApplication).applicationComponent.provideSitePersistence()

    /** Signs in as the stand-in user and opens the project list the sign-in leads to. */
    private fun projectList(): SiteProjectsActivity {
        val login = Robolectric.buildActivity(CloudLoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.cloud_login_user_name).setText(USER)
        login.findViewById<EditText>(R.id.cloud_login_password).setText(PASSWORD)
        login.findViewById<View>(R.id.cloud_login_button).performClick()
        // The sign-in result arrives later, so this waits until the login screen has started its
        // next activity.
        waitFor { shadowOf(login).peekNextStartedActivity() != null }
        // nextStartedActivity takes the intent peeked above, and the project list is built from it
        // as the app would build it.
        return Robolectric.buildActivity(SiteProjectsActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
    }

    /**
     * Drains every intent the activity started, mapping each to its class name, or to an empty
     * string when it has no component; the sequence stops at the first null.
     */
    private fun startedActivities(activity: SiteProjectsActivity): List<String> =
        generateSequence { shadowOf(activity).nextStartedActivity }.map { it.component?.className ?: "" }.toList()

    private fun networkArrives() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // Tells each registered network callback that the current network is available; the test
        // expects the outdated dialog to follow.
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(connectivity.activeNetwork!!) }
    }

    @Test
    fun anOutdatedVersionAnswerBlocksTheApp() {
        server.setAppVersionLimits("2.0", null) // the app is 1.7.3
        val activity = projectList()

        networkArrives()
        val closeApp = activity.getString(R.string.error_app_is_outdated_close_app_button_text)
        // The last alert still showing whose positive button reads the close-app text, or null
        // until one appears.
        fun outdatedDialog() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
            .lastOrNull { it.isShowing && it.getButton(DialogInterface.BUTTON_POSITIVE)?.text == closeApp }
        waitFor { outdatedDialog() != null }
        val dialog = outdatedDialog()!!

        // Not cancelable, so back or a tap outside cannot dismiss it and let the user go on.
        assertFalse(shadowOf(dialog).isCancelable)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the work the click posted before checking that the screen is finishing.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theMenuOffersLogOutAndNoLogInWhileSignedIn() {
        val menu = shadowOf(projectList()).optionsMenu
        // Titles of the visible menu items only, since hidden items are left out.
        val shown = (0 until menu.size()).map { menu.getItem(it) }.filter { it.isVisible }.map { it.title.toString() }

        // The log-out title carries the first and last name the server holds for the user; the
        // list is passed as the message so a failure prints it.
        assertTrue(shown.toString(), shown.contains("Log out (Ann Example)"))
        assertFalse(shown.toString(), shown.contains("Log in"))
    }

    @Test
    fun logoutRemovesTheLocalProjectsAndOpensSignIn() {
        val activity = projectList()
        localProjects.importProject(SITE) // a project opened from the list is kept on the phone
        // Checked before log-out, so the empty list afterwards shows that log-out removed the
        // project.
        assertFalse(localProjects.projects.isEmpty())

        // Log-out asks for confirmation first; the latest dialog is that question, confirmed with
        // its positive button.
        shadowOf(activity).clickMenuItem(R.id.action_logout)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(localProjects.projects.isEmpty())
        assertFalse(activity.actionBarHandler.isUserAuthenticated())
        // Only the started class names are checked, and the login screen must be among them.
        assertTrue(startedActivities(activity).contains(CloudLoginActivity::class.java.name))
    }
}
