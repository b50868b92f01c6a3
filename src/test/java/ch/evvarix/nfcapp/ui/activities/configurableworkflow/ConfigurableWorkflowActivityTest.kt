/*
 * Takes the AirFlowSetUp workflow through its three states in order. The workflow is launched with
 * DeviceOwnershipTransfer.transfer from a configuration screen that has read the device. Setting
 * Vnom to 2500 in the first state and going forward must write that value to the device and land
 * on the third state. Going forward from the third state finishes the activity.
 */
package ch.evvarix.nfcapp.ui.activities.configurableworkflow

import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.ui.activities.tap
import dirtyflag.DirtyFlagMode
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import workflow.DeviceOwnershipTransfer
import java.math.BigDecimal
import ch.evvarix.nfcapp.ui.activities.waitFor
import ch.evvarix.nfcapp.ui.activities.deviceStandIn
import ch.evvarix.nfcapp.ui.activities.configurationScreen
import ch.evvarix.nfcapp.ui.activities.started

/**
 * The profile's configurable workflow (AirFlowSetUp: configure, write, configure) as its
 * CONFIGURED_WORKFLOW button starts it, with the device stand-in held to the phone.
 */
@RunWith(RobolectricTestRunner::class)
class ConfigurableWorkflowActivityTest {

    /**
     * One device serves the whole test, so the written value can be read back from the same
     * object.
     */
    private val device = deviceStandIn("PROFILE_DDV_04_3E0025")

    @Test
    fun theWorkflowWalksItsStepsInOrder() {
        val configuration = configurationScreen(device)
        DeviceOwnershipTransfer.transfer(configuration, configuration.ui.get().configuration, "AirFlowSetUp")
        val activity = Robolectric.buildActivity(ConfigurableWorkflowActivity::class.java,
            started(configuration, ConfigurableWorkflowActivity::class.java.name)).setup().get()
        // Destructuring needs states to hold at least three entries. The second one is only passed
        // through on the way to the third.
        val (configure, write, limits) = activity.states

        // assertSame compares identity, because the states are the activity's own objects.
        assertSame(configure, activity.stateHandler.state)
        activity.editedConfiguration.setValue("Vnom", BigDecimal(2500), DirtyFlagMode.SET_DIRTY_FLAG_IF_CHANGED)
        activity.tap(R.id.button_forward)

        waitFor { activity.stateHandler.state === limits }
        // 0x09C4 is 2500, so these two bytes at 0x0040 hold the Vnom value set above, high byte
        // first.
        assertArrayEquals(byteArrayOf(0x09, 0xC4.toByte()), device.read(0x0040, 2))
        activity.tap(R.id.button_forward)
        assertTrue(activity.isFinishing)
    }
}
