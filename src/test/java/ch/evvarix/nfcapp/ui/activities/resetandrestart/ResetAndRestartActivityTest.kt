/*
 * Starts ResetAndRestartActivity the way the configuration screen's reset and restart dialogs
 * start it, then hands it the device's tag and checks what it writes. A reset begins in
 * RESET_CONFIGURATION_WARNING. Once confirmed, it leaves 1 at 0x1010 and 0 at 0x1011 by the time
 * RESTART_IN_PROGRESS is reached. A restart with an empty set of unwritten changes goes straight
 * to writing 1 at 0x1011.
 */
package ch.evvarix.nfcapp.ui.activities.resetandrestart

import app.config.state.ConfigurationState
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.ui.activities.ConfigurationActivity
import ch.evvarix.nfcapp.ui.activities.tap
import dialogs.ConfigurationDialogs
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import ch.evvarix.nfcapp.ui.activities.waitFor
import ch.evvarix.nfcapp.ui.activities.deviceStandIn
import ch.evvarix.nfcapp.ui.activities.configurationScreen
import ch.evvarix.nfcapp.ui.activities.started

/**
 * Reset and restart as the configuration screen starts them (ConfigurationDialogs, which the
 * RESET_CONFIGURATION and RESTART_DEVICE buttons resolve to), with the device stand-in held to the
 * phone.
 */
@RunWith(RobolectricTestRunner::class)
class ResetAndRestartActivityTest {

    /**
     * A single device per test instance, so values written can be read back from it.
     */
    private val device = deviceStandIn("PROFILE_DDV_04_3E0025")

    /**
     * Reads the device on a configuration screen, and lets start trigger the launch through
     * ConfigurationDialogs. It then builds the activity from the intent that screen started, and
     * hands it the tag after setup.
     */
    private fun open(start: (ConfigurationActivity) -> Unit): ResetAndRestartActivity {
        val configuration = configurationScreen(device)
        start(configuration)
        val intent = started(configuration, ResetAndRestartActivity::class.java.name)
        val controller = Robolectric.buildActivity(ResetAndRestartActivity::class.java, intent).setup()
        // The tag arrives as a new intent after setup, as it would for an activity that is already
        // running.
        controller.newIntent(device.createTagIntent())
        return controller.get()
    }

    @Test
    fun resetWritesTheResetValueAndTheRestartFollows() {
        val activity = open { ConfigurationDialogs.reset(it, it.ui.get().configuration) }
        // A reset does nothing until its warning is confirmed.
        assertEquals(ConfigurationState.RESET_CONFIGURATION_WARNING, activity.stateHandler.state)

        activity.tap(R.id.button_forward)

        waitFor { activity.stateHandler.state == ConfigurationState.RESTART_IN_PROGRESS }
        assertArrayEquals(byteArrayOf(1), device.read(0x1010, 1))
        assertArrayEquals(byteArrayOf(0), device.read(0x1011, 1))
    }

    @Test
    fun restartWithoutUnwrittenChangesWritesTheRestartValueAtOnce() {
        // The empty set stands for no pending changes, so no warning is shown first and the
        // restart starts right away.
        val activity = open { ConfigurationDialogs.restart(it, it.ui.get().configuration, emptySet()) }

        waitFor { activity.stateHandler.state == ConfigurationState.RESTART_IN_PROGRESS }
        assertArrayEquals(byteArrayOf(1), device.read(0x1011, 1))
    }
}
