/*
 * Checks that the cloud status fetched in the background ends up shown by CloudStatusBanner. One
 * server is started for the whole class and the app is pointed at it. The test sets an incident
 * status there and builds the banner from the app's injected parts. It then polls until the status
 * view in a plain activity becomes visible.
 */
package ch.evvarix.nfcapp.cloud.impl

import android.app.Activity
import android.os.Looper
import android.view.View
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.application.ApplicationConfiguratorImpl
import ch.evvarix.nfcapp.application.VavapAssistantApplication
import ch.evvarix.nfcapp.ui.activities.CloudStatusBanner
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.cloud.CloudServerStandIn

/** The cloud status job the app schedules at start-up fetches the status the banner then shows. */
@RunWith(RobolectricTestRunner::class)
class BackgroundCloudStatusInfoSchedulerTest {
    companion object {
        private lateinit var server: CloudServerStandIn

        @BeforeClass
        @JvmStatic
        fun cloud() {
            // Started once per class; pointAppHere makes the app's cloud calls go to this server.
            server = CloudServerStandIn().start().pointAppHere()
        }

        @AfterClass
        @JvmStatic
        fun stop() = server.stop()
    }

    @Test
    fun statusWorkerSetsTheBannerState() {
        server.setStatus("INCIDENT", "https://status.example/incident")
        val app = RuntimeEnvironment.getApplication() as VavapAssistantApplication
        // A fresh configurator filled by the app's component, giving the same connector factory,
        // preferences and network listener the app uses.
        val parts = ApplicationConfiguratorImpl().also { app.applicationComponent.injectConfigurator(it) }
        val banner = CloudStatusBanner(parts.cloudConnectorFactory, parts.applicationPreferences, parts.networkStateListener)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Gives the activity a layout containing cloud_status_info, the view whose visibility the
        // loop watches.
        activity.setContentView(R.layout.message_dialog)

        // Polls for up to 10 000 ms: each turn runs pending main-looper work, lets the banner
        // apply what it knows, then sleeps 10 ms so background work can progress, which is at most
        // about 1000 turns.
        val end = System.currentTimeMillis() + 10_000
        do {
            shadowOf(Looper.getMainLooper()).idle()
            banner.update(activity, true)
            Thread.sleep(10)
        } while (activity.findViewById<View>(R.id.cloud_status_info).visibility != View.VISIBLE && System.currentTimeMillis() < end)

        // Checked again after the loop, since the loop also ends on timeout with the view still
        // hidden.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.cloud_status_info).visibility)
    }
}
