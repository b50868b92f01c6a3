/*
 * Checks that each button row of the configuration screen starts the right activity. With the
 * device for PROFILE_DDV_04_3E0025 held to the phone, the test opens the configuration screen and
 * gathers every parameter_box view by walking the view tree. It then clicks the row with each
 * label and reads the class of the activity that click started.
 */
package ch.evvarix.nfcapp.ui.activities

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.ui.activities.cloud.devicereset.CloudDeviceResetActivity
import ch.evvarix.nfcapp.ui.activities.cloud.ownership.DigitalOwnershipWorkflowActivity
import ch.evvarix.nfcapp.ui.activities.configurableworkflow.ConfigurableWorkflowActivity
import ch.evvarix.nfcapp.ui.activities.prjrqrcommissioning.DalroDorCommissioningActivity
import ch.evvarix.nfcapp.ui.activities.reports.ShowReportsActivity
import ch.evvarix.nfcapp.ui.activities.resetandrestart.ResetAndRestartActivity
import ch.evvarix.nfcapp.ui.activities.simplecommissioning.SimpleCommissioningActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Each button of the configuration screen (its ButtonAction, resolved by ActionResolver) opens its screen. */
@RunWith(RobolectricTestRunner::class)
class ConfigurationButtonsTest {

    /**
     * Built once per test instance from this profile, which the screen's rows come from.
     */
    private val device = deviceStandIn("PROFILE_DDV_04_3E0025")

    @Test
    fun eachButtonOpensItsScreen() {
        val activity = configurationScreen(device)
        // The configuration screen, which holds the buttons.
        activity.findViewById<ViewGroup>(R.id.configuration_screens).getChildAt(1).performClick()
        // Every row found anywhere below the sections view, in depth-first order.
        val rows = mutableListOf<View>()
        // Recurses into every child, so rows inside nested groups are found too.
        fun collect(view: View) {
            if (view.id == R.id.parameter_box) rows += view
            if (view is ViewGroup) (0 until view.childCount).forEach { collect(view.getChildAt(it)) }
        }
        collect(activity.findViewById(R.id.configuration_sections))

        // single fails when no row or more than one row carries the label; the result is null when
        // the click started nothing.
        fun opened(label: String): String? {
            rows.single { it.findViewById<TextView>(R.id.label).text.toString() == label }.performClick()
            // nextStartedActivity also removes the intent, so each call sees only the activity its
            // own click started.
            return shadowOf(activity).nextStartedActivity?.component?.className
        }
        assertEquals(ResetAndRestartActivity::class.java.name, opened("Reset configuration"))
        // Two different rows lead to the same activity class.
        assertEquals(ResetAndRestartActivity::class.java.name, opened("Restart device"))
        assertEquals(SimpleCommissioningActivity::class.java.name, opened("Commission devices like this one"))
        assertEquals(ConfigurableWorkflowActivity::class.java.name, opened("Set up the air flow"))
        assertEquals(DalroDorCommissioningActivity::class.java.name, opened("Commission for a project"))
        assertEquals(CalibrationActivity::class.java.name, opened("Calibrate"))
        assertEquals(ShowReportsActivity::class.java.name, opened("Commissioning report"))
        assertEquals(CloudDeviceResetActivity::class.java.name, opened("Reset the device in the cloud"))
        assertEquals(DigitalOwnershipWorkflowActivity::class.java.name, opened("Transfer ownership"))
    }
}
