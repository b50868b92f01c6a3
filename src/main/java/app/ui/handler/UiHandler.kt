package app.ui.handler

import android.app.Activity
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.application.ApplicationPreferences

/**
 * The parts that the workflow screens (subclasses of ConfigurationActivity2) add to the head of the
 * configuration view (R.id.head): sections inflated from a layout, a warning text, pending
 * information, the connection state, picture thumbnails with their names, the cloud transfer
 * choice; and full-screen overlays on top of the activity's content. Changes run on the handler's
 * thread (the main thread): at once when called there, posted otherwise.
 */
class UiHandler(private val activity: Activity, private val handler: Handler) {

    private val sections = HashMap<Int, View>()
    private val overlays = HashMap<Int, View>()
    private val thumbnails = ArrayList<Pair<ImageView, EditText>>()
    private var warningView: TextView? = null
    private var pendingInformationView: TextView? = null
    private var connectedView: TextView? = null
    private var cloudOverview: LinearLayout? = null
    private var targetOwnerView: EditText? = null

    private val head: ViewGroup
        get() = activity.findViewById(R.id.head)

    /** The names typed under the thumbnails, in thumbnail order. */
    val imageNames: List<String>
        get() = thumbnails.map { it.second.text.toString() }

    /** Removes the thumbnails. */
    fun clear() = onUiThread {
        thumbnails.forEach { (image, name) -> (image.parent as? ViewGroup)?.removeView(image); (name.parent as? ViewGroup)?.removeView(name) }
        thumbnails.clear()
    }

    /**
     * Shows the pictures as thumbnails, each with a name field, in the thumbnail section
     * (R.layout.thumbnail_section), which is shown if it is not.
     */
    fun showThumbnails(pictures: List<Bitmap?>) = onUiThread {
        clear()
        val section = section(R.layout.thumbnail_section) as ViewGroup
        for (picture in pictures) {
            val image = ImageView(activity).apply {
                setImageBitmap(picture)
                adjustViewBounds = true
                maxHeight = activity.resources.getDimensionPixelSize(R.dimen.header_title_height) * 4
            }
            val name = EditText(activity).apply { isSingleLine = true }
            section.addView(image)
            section.addView(name)
            thumbnails.add(image to name)
        }
    }

    /** Shows or removes the section inflated from the layout. */
    fun setSectionVisible(@LayoutRes layoutId: Int, visible: Boolean) = onUiThread {
        if (visible) {
            section(layoutId).visibility = View.VISIBLE
        } else {
            sections.remove(layoutId)?.let { head.removeView(it) }
        }
    }

    fun setPendingInformation(text: String) = onUiThread {
        val view = pendingInformationView ?: TextView(activity).also {
            pendingInformationView = it
            head.addView(it)
        }
        view.text = text
    }

    /** Shows the warning text (HTML allowed) or hides the warning. */
    fun setWarningVisible(visible: Boolean, @StringRes warningTextId: Int) = setWarningViewVisible(visible, warningTextId)

    /** Shows the warning text (HTML allowed), or hides the warning when not visible or without text. */
    fun setWarningViewVisible(visible: Boolean, @StringRes warningTextId: Int?) = onUiThread {
        val view = warningView ?: TextView(activity).also {
            it.setTextColor(activity.getColor(R.color.error))
            warningView = it
            head.addView(it)
        }
        if (visible && warningTextId != null) {
            view.text = Html.fromHtml(activity.getString(warningTextId), Html.FROM_HTML_MODE_LEGACY)
            view.visibility = View.VISIBLE
        } else {
            view.visibility = View.GONE
        }
    }

    /**
     * Shows the choice of the new device owner: the logged-in user, or another user whose id is
     * typed in ([targetOwnerInput]).
     */
    fun configureCloudOverview(onTransferToLoggedInUser: () -> Unit, onTransferToOtherUser: () -> Unit, visible: Boolean) = onUiThread {
        val overview = cloudOverview ?: LinearLayout(activity).also { layout ->
            layout.orientation = LinearLayout.VERTICAL
            layout.addView(optionView(R.id.claim_to_logged_in_user_with_data))
            layout.addView(optionView(R.id.claim_to_other_user_with_data))
            val input = EditText(activity).apply { isSingleLine = true }
            targetOwnerView = input
            layout.addView(input)
            cloudOverview = layout
            head.addView(layout)
        }
        overview.findViewById<View>(R.id.claim_to_logged_in_user_with_data).findViewById<Button>(BUTTON_ID)
            .setOnClickListener { onTransferToLoggedInUser() }
        overview.findViewById<View>(R.id.claim_to_other_user_with_data).findViewById<Button>(BUTTON_ID)
            .setOnClickListener { onTransferToOtherUser() }
        overview.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setCheckBoxText(checkBox: CheckBox, @StringRes textId: Int) = onUiThread {
        checkBox.text = Html.fromHtml(activity.getString(textId), Html.FROM_HTML_MODE_LEGACY)
    }

    fun setCheckBoxListener(checkBox: CheckBox, listener: View.OnClickListener) = onUiThread {
        checkBox.setOnClickListener(listener)
    }

    /** Clears the confirmations of a previous transfer; the typed owner stays for the transfer that starts. */
    fun clearTransferState() = onUiThread {
        cloudOverview?.let { overview ->
            listOf(R.id.claim_to_logged_in_user_with_data, R.id.claim_to_other_user_with_data).forEach {
                overview.findViewById<View>(it).findViewById<CheckBox>(R.id.description_checkbox).isChecked = false
            }
        }
    }

    /** The id of the other user typed in the cloud overview ("" when none). */
    fun targetOwnerInput(): String = targetOwnerView?.text?.toString()?.trim() ?: ""

    /** Shows or removes a layout that covers the whole content. */
    fun setOverlayVisible(@LayoutRes layoutId: Int, visible: Boolean) = onUiThread {
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        if (visible) {
            if (!overlays.containsKey(layoutId)) {
                val overlay = LayoutInflater.from(activity).inflate(layoutId, content, false)
                overlay.isClickable = true
                content.addView(overlay)
                overlays[layoutId] = overlay
            }
        } else {
            overlays.remove(layoutId)?.let { content.removeView(it) }
        }
    }

    /** Shows whether the network is available. */
    fun setConnected(connected: Boolean) = onUiThread {
        val view = connectedView ?: TextView(activity).also {
            connectedView = it
            head.addView(it)
        }
        view.setText(if (connected) R.string.network_connected else R.string.network_not_connected)
    }

    private fun section(@LayoutRes layoutId: Int): View = sections.getOrPut(layoutId) {
        LayoutInflater.from(activity).inflate(layoutId, head, false).also { head.addView(it) }
    }

    /** A transfer option: a check box to confirm and a button to start. */
    private fun optionView(id: Int): View = LinearLayout(activity).apply {
        this.id = id
        orientation = LinearLayout.VERTICAL
        addView(CheckBox(activity).apply { this.id = R.id.description_checkbox })
        addView(Button(activity).apply {
            this.id = BUTTON_ID
            setText(R.string.workflow_continue_button_text)
        })
    }

    private fun onUiThread(action: () -> Unit) {
        if (Looper.myLooper() == handler.looper) action() else handler.post(action)
    }

    private companion object {
        val BUTTON_ID = R.id.button_forward
    }

    /** The app's settings, as the screen last handed them on. */
    var preferences: ApplicationPreferences? = null
        private set

    fun updatePreferences(preferences: ApplicationPreferences) = onUiThread { this.preferences = preferences }
}
