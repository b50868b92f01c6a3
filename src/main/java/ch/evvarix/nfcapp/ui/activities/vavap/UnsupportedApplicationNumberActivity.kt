/*
 * Turns the base assistant screen into a one-button notice: after injection and base setup, the
 * yes button is hidden but keeps its space, and the no button is relabelled OK.
 */
package ch.evvarix.nfcapp.ui.activities.vavap

import android.os.Bundle
import android.view.View
import android.widget.Button
import app.project.update.AssistantActivity
import ch.evvarix.nfcapp.R
import dagger.android.AndroidInjection

class UnsupportedApplicationNumberActivity : AssistantActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)

        (findViewById<View>(R.id.button_yes) as Button).visibility = View.INVISIBLE

        (findViewById<View>(R.id.button_no) as Button).text = getString(R.string.ok)
    }
}
