/*
 * Lets the user type, validate, add and delete release codes that are stored in the application
 * preferences and shown sorted in a list. Each text edit restarts a 1000 ms timer on a main-thread
 * handler, and only when it fires does validateInput show the code's status message and enable the
 * add button. Adding and deleting write to the preferences first, then refreshReleaseCodes
 * re-reads, sorts and hands the list to the adapter. onResume refreshes the list the same way.
 * onCreate must inject the fields and find the views before it registers the text watcher.
 */
package ch.evvarix.nfcapp.ui.activities

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.annotation.VisibleForTesting
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.application.ApplicationPreferences
import ch.evvarix.nfcapp.game.activities.GameActivity
import com.google.common.collect.ComparisonChain
import com.google.common.collect.Ordering
import dagger.android.AndroidInjection
import java.util.Collections
import javax.inject.Inject
import model.ReleaseCode
import ch.evvarix.nfcapp.ui.activities.ReleaseCodeAdapter as ReleaseCodeListAdapter
import startup.ActivitySetup as ActivityInitializer

/**
 * Controller of the user release code activity.
 */
class ReleaseCodeSettingsActivity : AppCompatActivity(), ReleaseCodeListAdapter.Listener {

    /**
     * List adapter to display the user release codes.
     */
    @Inject
    lateinit var listAdapter: ReleaseCodeListAdapter

    /**
     * Application preferences storing the user release codes.
     */
    @Inject
    lateinit var preferences: ApplicationPreferences

    /**
     * Input method manager to hide the on-screen keyboard.
     */
    @Inject
    lateinit var inputMethodManager: InputMethodManager

    /**
     * Access the clipboard using dependency injection.
     */
    @get:VisibleForTesting
    @Inject
    lateinit var clipboardManager: ClipboardManager

    /**
     * These views are bound in onCreate; the text watcher and validateInput use them, so they must
     * be set before any text change can fire.
     */
    private lateinit var releaseCodeListView: ListView
    private lateinit var releaseCodeEditText: EditText
    private lateinit var inputStateText: TextView
    private lateinit var inputStateProgressBar: ProgressBar
    private lateinit var addButton: Button

    /**
     * Built on the main looper so the delayed validation runs on the UI thread and can touch the
     * views.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * One shared instance, so removeCallbacks can cancel the validation that is still pending.
     */
    private val validateRunnable = Runnable { validateInput() }
    private val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = Unit

        override fun afterTextChanged(s: Editable) {
            // Debounce: for example, three keystrokes 300 ms apart give a single validation, 1000
            // ms after the last one.
            handler.removeCallbacks(validateRunnable)
            // While a check is pending, the button stays disabled and the spinner replaces the
            // message, so an unchecked code cannot be added.
            addButton.isEnabled = false
            inputStateText.visibility = View.INVISIBLE
            inputStateProgressBar.visibility = View.VISIBLE
            handler.postDelayed(validateRunnable, 1000)
        }
    }

    private fun hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(releaseCodeEditText.windowToken, 0)
    }

    private fun refreshReleaseCodes() {
        val releaseCodes = preferences.releaseCodes
        // Sorts the list from the preferences in place with ORDER before the adapter receives it.
        Collections.sort(releaseCodes, ORDER)
        listAdapter.setReleaseCodes(releaseCodes)
    }

    private fun validateInput() {
        val inputAsString: String = releaseCodeEditText.text.toString()
        // For input that isGameCode accepts, the method returns before touching the views, so the
        // spinner stays visible and the add button stays disabled.
        if (GameActivity.isGameCode(inputAsString, this)) {
            // don't show anything
            return
        }

        val releaseCode = ReleaseCode(inputAsString)
        // Empty input shows a blank message instead of the status text of an empty code.
        val messageId: String = if (inputAsString.isEmpty()) {
            ""
        } else {
            getString(releaseCode.status.messageResId)
        }
        inputStateText.text = messageId
        inputStateText.visibility = View.VISIBLE
        inputStateProgressBar.visibility = View.INVISIBLE

        // Only the OK status enables adding; every other status leaves the button disabled.
        addButton.isEnabled = (releaseCode.status == ReleaseCode.ReleaseCodeStatus.OK)
    }

    /**
     * The adapter calls this through the listener registered in onCreate.
     */
    override fun onDelete(releaseCode: ReleaseCode) {
        preferences.removeReleaseCode(releaseCode)
        refreshReleaseCodes()
    }

    /**
     * Rebuilds the code from the current text; the button can only be enabled once validation
     * found this text OK. Clearing the field afterwards fires the watcher, which disables the
     * button again.
     */
    fun onAddButtonClick(view: View) {
        val inputAsString: String = releaseCodeEditText.text.toString()
        val releaseCode = ReleaseCode(inputAsString)
        preferences.addReleaseCode(releaseCode)
        refreshReleaseCodes()
        releaseCodeEditText.setText("")
        releaseCodeEditText.clearFocus()
        hideKeyboard()
    }

    /**
     * The watcher then validates the empty text after the delay and shows a blank message.
     */
    fun onClearButtonClick(view: View) {
        releaseCodeEditText.setText("")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so the injected fields are ready for the rest of
        // the setup.
        AndroidInjection.inject(this)
        ActivityInitializer.initialize(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_release_codes)
        releaseCodeListView = findViewById(R.id.releaseCodeList)
        releaseCodeEditText = findViewById(R.id.releaseCodeEditText)
        inputStateText = findViewById(R.id.inputStateText)
        inputStateProgressBar = findViewById(R.id.inputStateProgressBar)
        addButton = findViewById(R.id.addButton)
        releaseCodeListView.adapter = listAdapter
        listAdapter.setListener(this)
        // Registered last, after every view the watcher uses has been found.
        releaseCodeEditText.addTextChangedListener(textWatcher)
    }

    /**
     * Only the first clip item is used, coerced to text; setText then triggers the normal
     * debounced validation.
     */
    fun onPasteButtonClick(view: View) {
        var clipData: ClipData? = null
        if (clipboardManager.hasPrimaryClip()) {
            clipData = clipboardManager.primaryClip
        }
        if (clipData != null && clipData.itemCount > 0) {
            val text: CharSequence = clipData.getItemAt(0).coerceToText(this)
            releaseCodeEditText.setText(text)
        }
    }

    override fun onResume() {
        super.onResume()
        refreshReleaseCodes()
    }

    companion object {
        /**
         * Null entries sort first. Otherwise the primary key decides, then the secondary key, then
         * the tertiary key; the first key that differs sets the result.
         */
        private val ORDER = object : Ordering<ReleaseCode?>() {
            override fun compare(left: ReleaseCode?, right: ReleaseCode?): Int {
                if (left == null && right == null) {
                    return 0
                } else if (left == null) {
                    return -1
                } else if (right == null) {
                    return 1
                }
                return ComparisonChain.start()
                    .compare(left.primarySortKey, right.primarySortKey)
                    .compare(left.secondarySortKey, right.secondarySortKey)
                    .compare(left.tertiarySortKey, right.tertiarySortKey)
                    .result()
            }
        }
    }

}
