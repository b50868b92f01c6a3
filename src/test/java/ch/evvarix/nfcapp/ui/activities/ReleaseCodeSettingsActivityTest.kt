/*
 * Builds a release code from a Base64 payload of four newline-separated fields, the last an expiry
 * day in the past, followed by a dot and a suffix. It types the code into
 * ReleaseCodeSettingsActivity and lets the main looper run one second of virtual time. It then
 * expects the expired status, a disabled add button and no stored codes.
 */
package ch.evvarix.nfcapp.ui.activities

import android.os.Looper
import android.util.Base64
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import ch.evvarix.nfcapp.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The release code screen refuses a code whose expiry day is over: it cannot be added and unlocks nothing. */
@RunWith(RobolectricTestRunner::class)
class ReleaseCodeSettingsActivityTest {

    @Test
    fun anExpiredCodeIsRefused() {
        // URL_SAFE, NO_PADDING and NO_WRAP give one line without '+', '/' or '='.
        val payload = Base64.encodeToString("VAV\nVAV module\nTrial\n2020-01-31".toByteArray(),
            Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        val activity = Robolectric.buildActivity(ReleaseCodeSettingsActivity::class.java).setup().get()

        activity.findViewById<EditText>(R.id.releaseCodeEditText).setText("$payload.0123abcd")
        // Advances the looper clock by 1000 ms, running any check posted with a delay up to then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))

        assertEquals(activity.getString(R.string.release_code_status_expired),
            activity.findViewById<TextView>(R.id.inputStateText).text.toString())
        assertFalse(activity.findViewById<Button>(R.id.addButton).isEnabled)
        assertTrue(activity.preferences.releaseCodes.isEmpty())
    }
}
