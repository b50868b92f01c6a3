package ch.evvarix.nfcapp.ui.activities

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import ch.evvarix.nfcapp.R
import org.robolectric.Shadows.shadowOf

/**
 * Taps a button the configuration view draws in its bottom bar (R.id.button_forward, the continue
 * button, or R.id.button_back) as a user does: it must be shown and enabled.
 */
fun Activity.tap(buttonId: Int) {
    check(shadowOf(findViewById<View>(R.id.bottomBar).findViewById<View>(buttonId)).checkedPerformClick()) { "nothing happened" }
}

/** Taps the row of the configuration view whose label reads [label] (a BUTTON parameter) as a user does. */
fun Activity.tapRow(label: String) {
    fun rows(view: View): List<View> = if (view.id == R.id.parameter_box) listOf(view)
        else (view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { rows(group.getChildAt(it)) } } ?: emptyList()
    val row = rows(findViewById(R.id.configuration_sections)).single { it.findViewById<TextView>(R.id.label).text.toString() == label }
    check(shadowOf(row).checkedPerformClick()) { "nothing happened" }
}

/** Runs the main looper until [condition] holds (background work posts back to it), or fails after 30 s. */
fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 30_000
    while (!condition()) {
        shadowOf(Looper.getMainLooper()).idle()
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
    }
}
