package ch.evvarix.nfcapp.ui.activities.vavap

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import android.widget.EditText
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.cloud.CloudTestSetup
import ch.evvarix.nfcapp.ui.activities.cloud.CloudLoginActivity
import ch.evvarix.nfcapp.model.raw.SerialNumber
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import standin.device.DeviceStandIn
import org.robolectric.shadows.ShadowLog
import standin.cloud.CloudServerStandIn
import ch.evvarix.nfcapp.ui.activities.waitFor
import ch.evvarix.nfcapp.ui.activities.started
import ch.evvarix.nfcapp.ui.activities.deviceStandIn
import ch.evvarix.nfcapp.cloud.clearCloudTables
import ch.evvarix.nfcapp.cloud.networkAvailable
import org.junit.After
import org.junit.AfterClass
import org.junit.BeforeClass

/** The app signed in to the cloud stand-in (one project, CloudTestSetup.SITE) the way a user signs in. */
object VavapTestApp {
    fun startCloud(site: String = SITE): CloudServerStandIn = CloudServerStandIn().start().pointAppHere()
        .addClient("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET")
        .addUser(CloudTestSetup.USER, CloudTestSetup.PASSWORD, "user-1", CloudTestSetup.USER, "Ann", "Example", "METERING_COMMISSIONER")
        .addProject(CloudTestSetup.PROJECT, "Project One", site)
        .setDeviceValue(CloudTestSetup.PROJECT, CloudTestSetup.SITE_DEVICE, "state", "PENDING")
        .setDeviceValue(CloudTestSetup.PROJECT, CloudTestSetup.SITE_DEVICE, "downloadstate", "PENDING")
        .setDeviceValue(CloudTestSetup.PROJECT, CloudTestSetup.SITE_DEVICE, "oemstate", "UNKNOWN")
        .setDeviceValue(CloudTestSetup.PROJECT, "vav-2", "assignedserial", OTHER_BOX_SERIAL.toString())

    /** CloudTestSetup.SITE with the VAV planned on the built-in profile PROFILE_DDV_04_3E0028 (Vmin 80, Vmax 250 m3/h), installed in Building A; VAV 2 in Room 1. */
    val SITE = CloudTestSetup.SITE.replace("\"vav-profile\"", "\"D45EuDN7:1.12\"").replace("\"n-room\"}]", "\"n-building\"},{\"id\":\"vav-2\",\"name\":\"VAV 2\",\"deviceConfigurationId\":\"c-1\",\"installedAtNodeId\":\"n-room\"}]")
        .replace("[{\"key\":\"airflow\",\"value\":\"120\"}]", "[{\"key\":\"21\",\"value\":\"80\"},{\"key\":\"22\",\"value\":\"250\"}]")

    /** The serial of the device the project has assigned to VAV 2 (in Room 1). */
    val OTHER_BOX_SERIAL = SerialNumber(1, 23, 45, 1, 234, 0, 5, 7)

    fun signIn() {
        clearCloudTables()
        ShadowLog.stream = System.out
        networkAvailable()
        val login = Robolectric.buildActivity(CloudLoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.cloud_login_user_name).setText(CloudTestSetup.USER)
        login.findViewById<EditText>(R.id.cloud_login_password).setText(CloudTestSetup.PASSWORD)
        login.findViewById<View>(R.id.cloud_login_button).performClick()
        startedOf(login, SiteProjectsActivity::class.java)
    }

    fun <T : Activity> open(type: Class<T>): T = Robolectric.buildActivity(type).setup().get()

    fun startedOf(from: Activity, type: Class<out Activity>): Intent = started(from, type.name)

    /** Taps row [position] of the list and starts the node or device screen that opens. */
    fun tap(from: Activity, list: ListView, position: Int): Activity {
        list.performItemClick(list.adapter.getView(position, null, list), position, list.adapter.getItemId(position))
        val intent = started(from) { it.component?.className in setOf(SiteNodeActivity::class.java.name, SiteLeafActivity::class.java.name) }
        return Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()
    }

    /** Signs in and walks from the project list to VAV 1's screen. */
    fun openVav1(): SiteLeafActivity {
        signIn()
        val projects = open(SiteProjectsActivity::class.java)
        val list = projects.findViewById<ListView>(R.id.project_list_view)
        waitFor { list.adapter != null }
        var screen: Activity = tap(projects, list, 0)
        for (row in listOf(0, 0, 1)) {
            screen = tap(screen, screen.findViewById(R.id.node_list_view), row)
        }
        return screen as SiteLeafActivity
    }

    /** The device stand-in (built-in profile PROFILE_DDV_04_3E0028, powered). */
    fun device(serialNumber: SerialNumber): DeviceStandIn = deviceStandIn("PROFILE_DDV_04_3E0028", serialNumber)

    /**
     * The screen that answers the implicit intent the app asked for (ScanActivity.createIntent,
     * TransmitActivity.createIntent), as the package manager resolves it; it must be [type].
     */
    fun <T : Activity> startFor(from: Activity, action: String, type: Class<T>): ActivityController<T> {
        val intent = started(from) { it.action == action }
        return Robolectric.buildActivity(type, resolved(from, intent, type)).setup()
    }

    /** [intent] with the activity the package manager resolves it to, which must be [type]. */
    fun resolved(from: Activity, intent: Intent, type: Class<out Activity>): Intent {
        val screen = checkNotNull(from.packageManager.resolveActivity(intent, 0)) { "nothing answers $intent" }.activityInfo
        check(screen.name == type.name) { "${screen.name} answers $intent" }
        return Intent(intent).setClassName(screen.packageName, screen.name)
    }

    fun titles(list: ListView): List<String> = (0 until list.adapter.count).map {
        list.adapter.getView(it, null, list).findViewById<TextView>(R.id.listItemTitle).text.toString()
    }
}

/** A test of the project screens against the cloud stand-in VavapTestApp.startCloud() starts once for the test class; the app's database is emptied after each test. */
abstract class VavapCloudTest {
    companion object {
        lateinit var cloud: CloudServerStandIn

        @BeforeClass @JvmStatic
        fun start() { cloud = VavapTestApp.startCloud() }

        @AfterClass @JvmStatic
        fun stop() = cloud.stop()
    }

    @After
    fun clean() = clearCloudTables()
}
