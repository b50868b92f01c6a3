package ch.evvarix.nfcapp.ui.activities.prjrqrcommissioning

import app.dalrodor.commissioning.DalroDorLauncher
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.ui.activities.tap
import ch.evvarix.nfcapp.ui.activities.tapRow
import commissioning.state.BasicConfigurationState
import commissioning.state.SuccessState
import dirtyflag.DirtyFlagMode
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.math.BigDecimal
import ch.evvarix.nfcapp.ui.activities.waitFor
import ch.evvarix.nfcapp.ui.activities.deviceStandIn
import ch.evvarix.nfcapp.ui.activities.configurationScreen
import ch.evvarix.nfcapp.ui.activities.started

/**
 * Project commissioning as the PR_JR_QR_COMMISSIONING button starts it (DalroDorLauncher): the
 * application chosen leads to its workflow, whose values are written to the device
 * (the device stand-in) held to the phone.
 */
@RunWith(RobolectricTestRunner::class)
class DalroDorCommissioningActivityTest {

    private val device = deviceStandIn("PROFILE_DDV_04_3E0025")

    @Test
    fun theChosenApplicationsValuesAreWrittenAndTheResultShown() {
        val configuration = configurationScreen(device)
        DalroDorLauncher.start(configuration, configuration.ui.get().configuration)
        val activity = Robolectric.buildActivity(DalroDorCommissioningActivity::class.java,
            started(configuration, DalroDorCommissioningActivity::class.java.name)).setup().get()

        // The application's button on the selection page.
        activity.tapRow("Supply air")
        assertTrue(activity.stateHandler.state is BasicConfigurationState)
        activity.editedConfiguration.setValue("Vnom", BigDecimal(2500), DirtyFlagMode.SET_DIRTY_FLAG_IF_CHANGED)
        // The page's write button.
        activity.tap(R.id.button_forward)

        waitFor { activity.stateHandler.state is SuccessState }
        assertArrayEquals(byteArrayOf(0x09, 0xC4.toByte()), device.read(0x0040, 2))
    }
}
