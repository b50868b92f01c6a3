package ch.evvarix.nfcapp.ui.activities.vavap

import android.app.Activity
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import android.widget.EditText
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.cloud.CloudTestSetup
import ch.evvarix.nfcapp.ui.activities.cloud.CloudLoginActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import org.robolectric.Shadows.shadowOf
import standin.cloud.CloudServerStandIn

/** The app signed in to the cloud stand-in (one project, CloudTestSetup.SITE) the way a user signs in. */
object VavapTestApp {
    fun startCloud(): CloudServerStandIn = CloudServerStandIn().start().pointAppHere()
        .addClient("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET")
        .addUser(CloudTestSetup.USER, CloudTestSetup.PASSWORD, "user-1", CloudTestSetup.USER, "Ann", "Example", "METERING_COMMISSIONER")
        .addProject(CloudTestSetup.PROJECT, "Project One", SITE)
        .setDeviceValue(CloudTestSetup.PROJECT, CloudTestSetup.SITE_DEVICE, "state", "PENDING")
        .setDeviceValue(CloudTestSetup.PROJECT, CloudTestSetup.SITE_DEVICE, "downloadstate", "PENDING")
        .setDeviceValue(CloudTestSetup.PROJECT, CloudTestSetup.SITE_DEVICE, "oemstate", "UNKNOWN")

    /** CloudTestSetup.SITE with the VAV planned on the built-in profile PROFILE_DDV_04_3E0022 (Vmin 80, Vmax 250 m3/h), installed in Building A. */
    val SITE = CloudTestSetup.SITE.replace("\"vav-profile\"", "\"eEI7aj38:0.1\"").replace("\"n-room\"}]", "\"n-building\"}]")
        .replace("[{\"key\":\"airflow\",\"value\":\"120\"}]", "[{\"key\":\"11\",\"value\":\"80\"},{\"key\":\"12\",\"value\":\"250\"}]")

    fun signIn() {
        ShadowLog.stream = System.out
        val app = RuntimeEnvironment.getApplication()
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(connectivity.activeNetwork!!) }
        val login = Robolectric.buildActivity(CloudLoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.cloud_login_user_name).setText(CloudTestSetup.USER)
        login.findViewById<EditText>(R.id.cloud_login_password).setText(CloudTestSetup.PASSWORD)
        login.findViewById<View>(R.id.cloud_login_button).performClick()
        waitFor { shadowOf(login).peekNextStartedActivity() != null }
    }

    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            shadowOf(Looper.getMainLooper()).idle()
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }

    fun <T : Activity> open(type: Class<T>): T = Robolectric.buildActivity(type).setup().get()

    /** Taps row [position] of the list and starts the screen that opens. */
    fun tap(from: Activity, list: ListView, position: Int): Activity {
        list.performItemClick(list.adapter.getView(position, null, list), position, list.adapter.getItemId(position))
        waitFor { shadowOf(from).peekNextStartedActivity() != null }
        val intent = shadowOf(from).nextStartedActivity
        return Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()
    }

    fun titles(list: ListView): List<String> = (0 until list.adapter.count).map {
        list.adapter.getView(it, null, list).findViewById<TextView>(R.id.listItemTitle).text.toString()
    }
}
