package ch.evvarix.nfcapp.ui.activities

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import ch.evvarix.nfcapp.R
import ch.ergon.android.util.LogType
import ch.evvarix.nfcapp.model.raw.SerialNumber
import ch.evvarix.nfcapp.ui.activities.resetandrestart.ResetAndRestartActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.cloud.CloudServerStandIn
import java.io.File
import java.time.Duration

/** "Show log on errors" switched on in the settings: an error the user meets opens the log screen showing it. */
@RunWith(RobolectricTestRunner::class)
class ShowLogActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun cloud() {
            CloudServerStandIn().start().pointAppHere().addClient("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET")
        }
    }

    private val evvarix = File(Environment.getExternalStorageDirectory(), "Evvarix")

    /**
     * In the settings the user taps the version five times (debug mode), switches on logcat and file logging, grants
     * the Evvarix folder through the permission screen, then ticks "Show log on errors" and the boxes of [more].
     */
    private fun switchOnShowLogOnErrors(vararg more: String) {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        repeat(5) { settings.tick("application_version") }
        settings.tick("enable_logcat_debug_logging")
        settings.tick("enable_file_logging")
        // The permission screen's dialog opens the system's folder picker; the user picks the Evvarix folder.
        val permissions = Robolectric.buildActivity(RequestDebugPermissionsActivity::class.java,
            started(settings, RequestDebugPermissionsActivity::class.java.name)).setup().get()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val picker = shadowOf(permissions).nextStartedActivityForResult
        shadowOf(permissions).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(evvarix)))
        (listOf("enable_show_log_on_errors") + more).forEach { settings.tick(it) }
    }

    /** The log screen [from] opened (then [reusedFor] the log of a later start), its text, and the titles of the menu entries it shows. */
    private fun logScreen(from: Activity, reusedFor: Intent? = null): Triple<ShowLogActivity, String, List<String>> {
        val screen = Robolectric.buildActivity(ShowLogActivity::class.java, started(from, ShowLogActivity::class.java.name)).setup()
        reusedFor?.let { screen.newIntent(it) }
        val log = screen.get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // the toolbar builds its menu on the next frame
        val menu = log.findViewById<Toolbar>(R.id.app_bar).menu
        val shown = (0 until menu.size()).map { menu.getItem(it) }.filter { it.isVisible }.map { it.title.toString() }
        return Triple(log, shadowOf(log.findViewById<WebView>(R.id.log_view)).lastLoadDataWithBaseURL.data, shown)
    }

    @Test
    fun writingToAnotherDeviceOpensTheErrorLog() {
        switchOnShowLogOnErrors()
        val configuration = configurationScreen(deviceStandIn("PROFILE_DDV_04_3E0025"))
        configuration.findViewById<ViewGroup>(R.id.configuration_screens).getChildAt(1).performClick()
        // The reset button is in the "Device" section, which the user opens first.
        fun titles(view: View): List<TextView> = if (view.id == R.id.section_title_text && view.isShown) listOf(view as TextView)
            else (view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { titles(group.getChildAt(it)) } } ?: emptyList()
        check(shadowOf(titles(configuration.findViewById(R.id.configuration_sections)).single { it.text == "Device" }).checkedPerformClick())
        configuration.tapRow("Reset configuration")
        val reset = Robolectric.buildActivity(ResetAndRestartActivity::class.java,
            started(configuration, ResetAndRestartActivity::class.java.name)).setup()
        // Another device of the same type is held to the phone; writing the reset to it is refused.
        reset.newIntent(deviceStandIn("PROFILE_DDV_04_3E0025", SerialNumber(9, 23, 45, 1, 234, 0, 5, 6)).createTagIntent())
        reset.get().tap(R.id.button_forward)

        val (log, html, shown) = logScreen(reset.get())
        assertTrue(html, html.contains("ConfigurationWithMessageActivity: Communication failed"))
        assertEquals(listOf("Share log", "Share all logs"), shown)
        shadowOf(log).clickMenuItem(R.id.action_share_log)
        val share = started(log) { it.action == Intent.ACTION_CHOOSER }.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
    }

    @Test
    fun aBrokenExternalProfileOpensTheProfileErrorLog() {
        switchOnShowLogOnErrors("enable_external_profiles")
        File(evvarix, "PROFILE_BROKEN.xml").writeText("<deviceProfile headerVersion=\"4\"")

        // The scan screen loads the profiles, the external ones among them.
        val scan = Robolectric.buildActivity(VavapScanActivity::class.java, Intent().putExtra("keyNoProjectContext", true)).setup().get()
        val profileErrorLog = started(scan, ShowLogActivity::class.java.name)
        // The error log screen is open already; the profile error log reuses it.
        ShowLogActivity.startLogActivity(scan, LogType.ERROR)

        val (log, html, shown) = logScreen(scan, profileErrorLog)
        assertTrue(html, html.contains("ProfileLoader: Skipping external profile PROFILE_BROKEN.xml"))
        assertEquals(log.getString(R.string.screen_title_profile_error_log_file), log.findViewById<TextView>(R.id.text_header_1).text)
        assertEquals(listOf("Share log", "Share all logs", "Share all profiles"), shown)
    }
}
