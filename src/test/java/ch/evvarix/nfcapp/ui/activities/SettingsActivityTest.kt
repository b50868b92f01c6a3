/*
 * Tests SettingsActivity by building it with setup(), changing preferences through tick or a
 * preference's own click, and reading results back from applicationPreferences. A chosen pressure
 * unit must carry over into a second instance. Debug mode, unlocked by five taps on the version,
 * must still let a held device be read with NFC retries on and off. An MP password that is not hex
 * must leave the stored one unchanged.
 */
package ch.evvarix.nfcapp.ui.activities

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.widget.EditText
import androidx.preference.ListPreference
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.profile.Unit
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import standin.cloud.CloudServerStandIn

/** The settings screen as the component injects it, on the preference stand-in showing R.xml.settings. */
@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun cloud() {
            // Started once, before any test of the class; pointAppHere sends the app's cloud calls
            // to it.
            CloudServerStandIn().start().pointAppHere().addClient("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET")
        }
    }

    /**
     * The list preference is keyed by the category's enum name; !! fails if it is absent.
     */
    private fun pressurePreference(activity: SettingsActivity) =
        activity.settingsFragment.preferenceScreen.findPreference<ListPreference>(Unit.Category.PRESSURE.name)!!

    @Test
    fun aChosenUnitIsStoredAndShownWhenTheScreenOpensAgain() {
        val first = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        pressurePreference(first).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1) // the second pressure unit, bar

        assertEquals(Unit.BAR, first.applicationPreferences.getUnit(Unit.Category.PRESSURE))
        val second = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // A fresh instance shows the stored unit's text as the summary, so the choice is read back
        // on open.
        assertEquals(second.unitTranslationProvider.getUnitText(Unit.BAR), pressurePreference(second).summary.toString())
    }

    @Test
    fun inDebugModeAHeldDeviceIsRead() {
        val first = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // Five taps on the version switch debug mode on.
        repeat(5) { first.tick("application_version") }
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get() // opened again: defaults stored
        check(settings.applicationPreferences.isDebugEnabled)
        // configurationScreen times out unless the read starts a configuration screen.
        configurationScreen(deviceStandIn("PROFILE_DDV_04_3E0022"))

        settings.tick("enable_nfc_retries") // unticks and greys "Continue after NFC errors" too
        configurationScreen(deviceStandIn("PROFILE_DDV_04_3E0022"))
    }

    @Test
    fun anMpPasswordThatIsNoHexNumberLeavesTheStoredOne() {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.tick("expert_mode") // shows the MP login password
        fun enter(password: String) {
            // Each call reopens the password dialog through its preference.
            settings.tick("mp_login_custom_pwd")
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            dialog.findViewById<EditText>(R.id.hexString)!!.setText(password)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // Idling lets the button's handling finish before the next dialog opens.
            shadowOf(Looper.getMainLooper()).idle()
        }
        enter("12ab34cd")
        // 'z' is not a hex digit, so this entry must be refused.
        enter("12ab34cz")

        assertEquals("12ab34cd", settings.applicationPreferences.getCustomPassword()?.value)
    }
}
