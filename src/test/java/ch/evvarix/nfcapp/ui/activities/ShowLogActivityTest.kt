package ch.evvarix.nfcapp.ui.activities

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import ch.ergon.android.util.LogType
import ch.ergon.android.util.Logger2
import ch.evvarix.nfcapp.R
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
import java.io.File

/** File logging in debug mode, the Evvarix folder granted through the permission screen, and the log screen. */
@RunWith(RobolectricTestRunner::class)
class ShowLogActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun cloud() {
            CloudServerStandIn().start().pointAppHere().addClient("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET")
        }
    }

    @Test
    fun theLogScreenShowsALineJustLogged() {
        val app = RuntimeEnvironment.getApplication()
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putBoolean("ch.evvarix.nfcapp.isDebugModeActivated", true)
            .putBoolean("ch.evvarix.nfcapp.enable_file_logging", true)
            .commit()
        // The permission screen's dialog opens the system's folder picker; the user picks the Evvarix folder.
        val permissions = Robolectric.buildActivity(RequestDebugPermissionsActivity::class.java).setup().get()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val picker = shadowOf(permissions).nextStartedActivityForResult
        val evvarix = Uri.fromFile(File(Environment.getExternalStorageDirectory(), "Evvarix"))
        shadowOf(permissions).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(evvarix))
        assertTrue(permissions.isFinishing)

        Logger2.LogTag(ShowLogActivityTest::class.java).error("Transmission failed: %s", "timeout 42")
        ShowLogActivity.startLogActivity(app, LogType.ERROR)
        val activity = Robolectric.buildActivity(ShowLogActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()

        val html = shadowOf(activity.findViewById<WebView>(R.id.log_view)).lastLoadData.data
        assertTrue(html, html.contains("ShowLogActivityTest: Transmission failed: timeout 42"))
    }
}
