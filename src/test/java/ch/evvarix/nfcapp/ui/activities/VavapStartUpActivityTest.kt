/*
 * Drives VavapStartUpActivity through Robolectric against a CloudServerStandIn that is set up once
 * for the whole class. The tests check the licence dialog on first start, what each of its two
 * buttons does, and which activity follows. Each test builds the activity with setup() and waits
 * until the latest dialog is showing before it clicks anything. The accepted flag is read back
 * from the default shared preferences under LICENCE_KEY, and it stays false until the positive
 * button is pressed.
 */
package ch.evvarix.nfcapp.ui.activities

import android.content.Context
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.ui.activities.cloud.CloudLoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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

/**
 * The app's start as the manifest declares it: the application builds its component and configures
 * itself, the launcher shows the licence on first start and then opens the sign-in screen.
 */
@RunWith(RobolectricTestRunner::class)
class VavapStartUpActivityTest {

    companion object {
        /**
         * The tests read this preference to learn whether the licence was accepted. Reading it
         * with a default of false also covers a key that was never written.
         */
        private const val LICENCE_KEY = "ch.evvarix.nfcapp.end_use_licence_agreement_confirmed"

        /**
         * Runs once before any test in the class, so every test starts with the server running,
         * the app pointed at it and the client registered.
         */
        @BeforeClass
        @JvmStatic
        fun cloud() {
            CloudServerStandIn().start().pointAppHere().addClient("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET")
        }
    }

    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Polls until the newest dialog is showing, because the activity may open it after setup()
     * returns. The cast throws ClassCastException if that dialog is not an AlertDialog.
     */
    private fun licenceDialog(): AlertDialog {
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun licenceAccepted() =
        PreferenceManager.getDefaultSharedPreferences(context).getBoolean(LICENCE_KEY, false)

    /**
     * Passes the active network to every network callback registered with the shadow
     * ConnectivityManager, so code waiting for connectivity can go on. The !! throws if there is
     * no active network.
     */
    private fun networkArrives() {
        val connectivity = context.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(connectivity.activeNetwork!!) }
    }

    @Test
    fun licenceDialogOnFirstStart() {
        val activity = Robolectric.buildActivity(VavapStartUpActivity::class.java).setup().get()

        val dialog = licenceDialog()

        assertEquals(context.getString(R.string.end_user_Licence_agreement_agree_button_text),
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).text)
        assertEquals(context.getString(R.string.end_user_Licence_agreement_disagree_button_text),
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).text)
        assertFalse(licenceAccepted())
        // The licence is showing but nothing has been started yet, because the next screen waits
        // for the user's answer.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun disagreeingEndsTheApp() {
        val activity = Robolectric.buildActivity(VavapStartUpActivity::class.java).setup().get()

        licenceDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Runs the main-looper work queued by the click, so finish() has taken effect before the
        // assertions check it.
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(activity.isFinishing)
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(licenceAccepted())
    }

    @Test
    fun agreeingWithNobodySignedInOpensSignIn() {
        // This is called before the activity is built, so it reaches only the callbacks that are
        // already registered at this point.
        networkArrives()
        val activity = Robolectric.buildActivity(VavapStartUpActivity::class.java).setup().get()

        licenceDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Sign-in opens only some time after the click, so the test polls. It uses peek, which
        // leaves the intent in place for the nextStartedActivity read below.
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }

        assertEquals(CloudLoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(licenceAccepted())
        assertTrue(activity.isFinishing)
    }
}
