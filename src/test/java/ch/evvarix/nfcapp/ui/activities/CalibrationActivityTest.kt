package ch.evvarix.nfcapp.ui.activities

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import ch.evvarix.nfcapp.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.math.BigDecimal

/**
 * Calibration as the configuration screen's Calibrate row (START_CALIBRATION_DIALOG) starts it,
 * with the device stand-in held to the phone. The device's part (its actual differential
 * pressure, finishing, its calibrated offset) is played by setting its memory.
 */
@RunWith(RobolectricTestRunner::class)
class CalibrationActivityTest {

    private val device = deviceStandIn("PROFILE_DDV_04_3E0025")
    private val configuration by lazy { configurationScreen(device) }

    private fun forceControl() = device.read(0x1012, 1)[0].toInt()

    private val request by lazy {
        configuration.findViewById<ViewGroup>(R.id.configuration_screens).getChildAt(1).performClick()
        // The row is in the section "Device", collapsed at first.
        val titles = ArrayList<View>()
        configuration.findViewById<View>(R.id.configuration_sections).findViewsWithText(titles, "Device", View.FIND_VIEWS_WITH_TEXT)
        check(shadowOf(titles.single { it.id == R.id.section_title_text }).checkedPerformClick())
        configuration.tapRow("Calibrate")
        started(configuration, CalibrationActivity::class.java.name)
    }

    /** The calibration screen the Calibrate row of the configuration screen opens. */
    private fun calibrate() = Robolectric.buildActivity(CalibrationActivity::class.java, request).setup().get()

    @Test
    fun theCalibratedValuesAreWrittenAndForceControlIsSetBack() {
        device.write(0x1002, byteArrayOf(0, 50))
        val activity = calibrate()
        assertEquals(CalibrationState.PREPARING_FOR_CALIBRATION, activity.currentState)
        waitFor { forceControl() == 1 }

        activity.tap(R.id.button_forward)
        waitFor { device.read(0x1013, 1)[0].toInt() == 1 }
        // The device finishes and yields its offset.
        device.write(0x0046, byteArrayOf(0, 7))
        device.write(0x1014, byteArrayOf(1))
        waitFor { activity.currentState == CalibrationState.REVIEWING_CALIBRATION_RESULTS }

        activity.tap(R.id.button_forward)
        waitFor { activity.isFinishing }
        assertEquals(0, forceControl())
        shadowOf(configuration).receiveResult(request, shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
        assertEquals(BigDecimal(7), configuration.ui.get().configuration.getValue("DpOffset"))
    }

    @Test
    fun startIsRefusedWhileTheActualDpIsTooLowAndLeavingSetsForceControlBack() {
        val activity = calibrate()
        val start = activity.findViewById<View>(R.id.button_forward)

        waitFor { !start.isEnabled }
        assertEquals(1, forceControl())
        assertEquals(activity.getString(R.string.actual_dp_too_low),
            activity.findViewById<View>(R.id.configuration).findViewById<TextView>(R.id.overlay_message_text_view).text.toString())

        activity.tap(R.id.button_back)
        waitFor { forceControl() == 0 }
        assertTrue(activity.isFinishing)
    }
}
