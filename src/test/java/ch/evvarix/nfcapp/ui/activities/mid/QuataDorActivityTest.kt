package ch.evvarix.nfcapp.ui.activities.mid

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.application.ApplicationConfiguratorImpl
import ch.evvarix.nfcapp.application.VavapAssistantApplication
import ch.evvarix.nfcapp.cloud.CloudTestSetup.Companion.PASSWORD
import ch.evvarix.nfcapp.cloud.CloudTestSetup.Companion.USER
import ch.evvarix.nfcapp.cloud.impl.clearCloudTables
import ch.evvarix.nfcapp.ui.activities.mid.activation.QuataDorActivity
import ch.evvarix.nfcapp.ui.activities.tap
import ch.evvarix.nfcapp.ui.activities.tapRow
import correlation.CorrelationId
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import quatador.MidWorkflowEvent
import standin.cloud.CloudServerStandIn
import java.time.Duration
import ch.evvarix.nfcapp.ui.activities.deviceStandIn
import ch.evvarix.nfcapp.ui.activities.configurationScreen

@RunWith(RobolectricTestRunner::class)
class QuataDorActivityTest {
    companion object {
        private lateinit var server: CloudServerStandIn

        @BeforeClass
        @JvmStatic
        fun cloud() {
            server = CloudServerStandIn().start().pointAppHere().addClient("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET")
                .addUser(USER, PASSWORD, "user-1", USER, "Ann", "Example")
        }

        @AfterClass
        @JvmStatic
        fun stop() = server.stop()
    }

    private val app = RuntimeEnvironment.getApplication() as VavapAssistantApplication
    private val device = deviceStandIn("PROFILE_DDV_04_3E0026")

    @After
    fun clearDatabase() = clearCloudTables()

    /** Runs the main looper, its clock going on (the activation waits for the device), until [condition] holds. */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }

    @Test
    fun activationWritesTheMidSettingsAndShowsTheResult() {
        val parts = ApplicationConfiguratorImpl().also { app.applicationComponent.injectConfigurator(it) }
        parts.cloudConnectorFactory.getCloudService()!!.login(USER, PASSWORD, CorrelationId())
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(connectivity.activeNetwork!!) }

        val screen = Robolectric.buildActivity(QuataDorActivity::class.java, midActivationButton()).setup()
        screen.newIntent(device.createTagIntent())
        val activity = screen.get()
        waitFor { activity.stateHandler.state == MidWorkflowEvent.MID_ACTIVATION_CONFIGURATION }
        activity.tap(R.id.button_forward)
        // review: the write button waits for the terms to be accepted
        assertFalse(activity.findViewById<View>(R.id.button_forward).isEnabled)
        shadowOf(activity.findViewById<View>(R.id.confirmation_checkbox)).checkedPerformClick()
        activity.tap(R.id.button_forward)

        waitFor { activity.stateHandler.state == MidWorkflowEvent.MID_ACTIVATION_RESULT_OK }
        assertArrayEquals(byteArrayOf(1), device.read(0x0051, 1))
        assertTrue(device.read(0x0054, 4).any { it != 0.toByte() })
    }

    /** What the MID activation button of the configuration screen a scan opens starts. */
    private fun midActivationButton(): Intent {
        val configuration = configurationScreen(device)
        configuration.findViewById<ViewGroup>(R.id.configuration_screens).getChildAt(1).performClick()
        configuration.tapRow("MID activation")
        return shadowOf(configuration).nextStartedActivity
    }
}
