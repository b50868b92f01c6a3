/*
 * Activates MID on a device through QuataDorActivity. The activity is started with the intent that
 * the configuration screen's "MID activation" row produces, and is then handed the device's tag.
 * After the configuration state and the terms checkbox, the activity writes to the device. The
 * test expects 1 at 0x0051 and a non-zero value somewhere in the four bytes at 0x0054. It uses its
 * own waitFor, which moves the main looper's clock forward.
 */
package ch.evvarix.nfcapp.ui.activities.mid

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.application.VavapAssistantApplication
import ch.evvarix.nfcapp.ui.activities.mid.activation.QuataDorActivity
import ch.evvarix.nfcapp.ui.activities.tap
import ch.evvarix.nfcapp.ui.activities.tapRow
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import quatador.MidWorkflowEvent
import java.time.Duration
import ch.evvarix.nfcapp.ui.activities.deviceStandIn
import ch.evvarix.nfcapp.ui.activities.configurationScreen
import ch.evvarix.nfcapp.cloud.CloudStandInTest
import ch.evvarix.nfcapp.cloud.signedInParts
import ch.evvarix.nfcapp.cloud.networkAvailable

@RunWith(RobolectricTestRunner::class)
class QuataDorActivityTest : CloudStandInTest() {
    private val app = RuntimeEnvironment.getApplication() as VavapAssistantApplication
    private val device = deviceStandIn("PROFILE_DDV_04_3E0026")

    /** Runs the main looper, its clock going on (the activation waits for the device), until [condition] holds. */
    private fun waitFor(condition: () -> Boolean) {
        // Ten seconds of real time bound the wait, separately from the looper's simulated time.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            // Each pass moves the looper on by 200 ms of simulated time and runs whatever has
            // become due, so timed steps happen without real delay.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            // Throws IllegalStateException once the deadline has passed, without testing the
            // condition again.
            check(System.currentTimeMillis() < end) { "timed out" }
            // A short real sleep lets work on other threads progress between passes.
            Thread.sleep(10)
        }
    }

    @Test
    fun activationWritesTheMidSettingsAndShowsTheResult() {
        signedInParts()
        networkAvailable()

        val screen = Robolectric.buildActivity(QuataDorActivity::class.java, midActivationButton()).setup()
        // The tag is delivered as a new intent after setup, the way a scan reaches an activity
        // that is already running.
        screen.newIntent(device.createTagIntent())
        val activity = screen.get()
        waitFor { activity.stateHandler.state == MidWorkflowEvent.MID_ACTIVATION_CONFIGURATION }
        activity.tap(R.id.button_forward)
        // review: the write button waits for the terms to be accepted
        assertFalse(activity.findViewById<View>(R.id.button_forward).isEnabled)
        // checkedPerformClick clicks only after checking that the view is shown and enabled.
        shadowOf(activity.findViewById<View>(R.id.confirmation_checkbox)).checkedPerformClick()
        activity.tap(R.id.button_forward)

        waitFor { activity.stateHandler.state == MidWorkflowEvent.MID_ACTIVATION_RESULT_OK }
        assertArrayEquals(byteArrayOf(1), device.read(0x0051, 1))
        // Only checks that something non-zero was written, not what the value is.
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
