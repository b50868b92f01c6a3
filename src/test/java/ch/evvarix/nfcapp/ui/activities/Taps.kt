package ch.evvarix.nfcapp.ui.activities

import android.app.Activity
import android.view.View
import ch.evvarix.nfcapp.R
import org.robolectric.Shadows.shadowOf

/**
 * Taps a button the configuration view draws in its bottom bar (R.id.button_forward, the continue
 * button, or R.id.button_back) as a user does: it must be shown and enabled.
 */
fun Activity.tap(buttonId: Int) {
    check(shadowOf(findViewById<View>(R.id.bottomBar).findViewById<View>(buttonId)).checkedPerformClick()) { "nothing happened" }
}
