/*
 * Signs in on CloudLoginActivity by filling its two fields and clicking its button. The server is
 * a CloudServerStandIn holding one client and one user, both registered once for the class. A
 * correct password must open SiteProjectsActivity, finish the login screen and leave the connector
 * factory logged in. A wrong password must show the credentials error and keep the screen open
 * while still signed out.
 */
package ch.evvarix.nfcapp.ui.activities.cloud

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.ui.activities.vavap.SiteProjectsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.cloud.CloudServerStandIn
import ch.evvarix.nfcapp.ui.activities.waitFor

/** Signing in through the app's component (its one CloudConnectorFactory) against the cloud stand-in. */
@RunWith(RobolectricTestRunner::class)
class CloudLoginActivityTest {

    companion object {
        private const val USER = "ann@example.com"
        private const val PASSWORD = "secret"

        /**
         * Runs once before the tests, so the user exists on the server before any sign-in is
         * attempted.
         */
        @BeforeClass
        @JvmStatic
        fun cloud() {
            CloudServerStandIn().start().pointAppHere()
                .addClient("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET")
                .addUser(USER, PASSWORD, "user-1", USER, "Ann", "Example", "METERING_COMMISSIONER")
        }
    }

    /**
     * Builds a fresh activity on every call, types USER and the given password, and clicks sign
     * in. The request completes later, so callers must wait for its effect.
     */
    private fun signIn(password: String): CloudLoginActivity {
        val activity = Robolectric.buildActivity(CloudLoginActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.cloud_login_user_name).setText(USER)
        activity.findViewById<EditText>(R.id.cloud_login_password).setText(password)
        activity.findViewById<View>(R.id.cloud_login_button).performClick()
        return activity
    }

    @Test
    fun signingInWithTheStandInUserOpensTheProjectList() {
        val activity = signIn(PASSWORD)

        // Uses peek so the intent is still there for nextStartedActivity to read below.
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }

        assertEquals(SiteProjectsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
        assertTrue(activity.cloudConnectorFactory.isLoggedIn)
    }

    @Test
    fun wrongPasswordShowsTheErrorAndStays() {
        val activity = signIn("wrong")
        val error = activity.findViewById<TextView>(R.id.cloud_login_error)

        // The error becomes visible only after the server's answer has come back, so the test
        // polls for it.
        waitFor { error.visibility == View.VISIBLE }

        assertEquals(activity.getString(R.string.cloud_login_error_credentials), error.text.toString())
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(activity.isFinishing)
        // A failed attempt must leave the factory signed out.
        assertFalse(activity.cloudConnectorFactory.isLoggedIn)
    }
}
