/*
 * Presents a device configuration received in an intent for editing and hands edited values to
 * TransmitActivity for writing. onCreate loads the intent's configuration together with any copy
 * saved in instance state, binds a ConfigurationBinding session to the UI, preferences, metadata
 * and this activity, and restores the shown screen; without a "data" extra it opens ScanActivity
 * and finishes. Device-sourced changes reach onValueChanged, which recomputes the unsaved flag and
 * calls updateMenuAndStatus. onResume restarts the session when the unit map or cloud setting
 * changed and syncs normal/expert mode with the preferences.
 */
package ch.evvarix.nfcapp.ui.activities

import androidx.annotation.Keep
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Spinner
import base.ProfileStore
import binding.ConfigurationBinding
import app.binding.ValueChange as PropertyChange
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.application.ApplicationPreferences
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory
import ch.evvarix.nfcapp.model.config.ConfigurationIntents
import ch.evvarix.nfcapp.model.config.MetaData
import ch.evvarix.nfcapp.profile.Unit
import com.google.common.base.Stopwatch
import ch.ergon.android.util.Logger2.LogTag as Logger
import app.device.config.DeviceConnection
import dagger.android.AndroidInjection
import configuration.DeviceConfiguration2 as DeviceConfiguration
import session.DeviceSession
import app.binding.annotation.BindingChange as OnPropertyChange
import app.ui.parts.ConfigurationExporter
import dagger.Lazy
import sync.SyncEventType
import app.ui.ViewUtils
import values.EditableValue
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlin.time.measureTime
import kotlin.time.measureTimedValue

class ConfigurationActivity : ProfileStore() {

    @Inject
    lateinit var applicationPrefs: ApplicationPreferences

    @Inject
    lateinit var inputMethodManager: InputMethodManager

    @Inject
    lateinit var configurableMenuOptionDelegate: ConfigurationMenuHelper

    @Inject
    lateinit var ui: Lazy<ConfigurationUi>

    @Inject
    lateinit var textExtractor: ConfigurationExporter

    @Inject
    lateinit var loginHandler: CloudMenuHelper

    @Inject
    lateinit var cloudConnector: CloudConnectorFactory

    /**
     * Unit map snapshot taken in onCreate and onResume; a differing current preference value in
     * onResume triggers restartSession.
     */
    private var unitMap: Map<Unit.Category, Unit>? = null

    /**
     * Cloud-enabled snapshot that onResume compares the same way as unitMap.
     */
    private var cloudEnabled = false

    /**
     * Null until onCreateOptionsMenu runs; updateMenuAndStatus does nothing while it is null.
     */
    private var optionsMenu: Menu? = null

    /**
     * Created by startSession and deactivated by restartSession and onDestroy; while null,
     * onValueChanged and notifyEditStateChanged do nothing.
     */
    private var session: ConfigurationBinding? = null

    /**
     * Taken from the saved configuration when one exists, else from the intent's; startSession
     * registers it only when non-null, so loadConfiguration must run first.
     */
    private var metaData: MetaData? = null

    /**
     * Set from ui.isDirty after loading and after device-sourced changes, cleared by undo; it
     * drives the write button, email item visibility, status message and the automatic write in
     * onConnectionEstablished.
     */
    private var hasUnsavedChanges = false
    /**
     * When true, startEditing resets the UI state instead of entering edit mode.
     */
    private var readOnly = false

    /**
     * Assigned in onCreate right after setContentView; updateMenuAndStatus changes its visibility.
     */
    lateinit var writeButtonLayout: View

    /**
     * Starts as NORMAL; the switch methods return early when already in the target mode, so menu
     * updates and setExpertMode run only on a change.
     */
    private var mode: ConfigurationMode
            = ConfigurationMode.NORMAL


    /**
     * Read-only devices get a notification; others are scrolled to the top.
     */
    private fun showReadOnlyState() {
        if (readOnly) {
            ui.get()
                .showNotification(R.string.notification_read_only_device)
        } else {
            ui.get().scrollToTop()
        }
    }

    /**
     * The current UI configuration goes under the same "data" key that loadConfiguration reads,
     * and the screen index goes into a caller bundle under the key restoreScreenIndex looks for.
     */
    private fun writeConfigurationToDevice() {
        deviceAccess.prepareWrite(this)
        hideKeyboard()

        val startActivityIntent: Intent = TransmitActivity.createIntent()
        startActivityIntent.putExtra("data", ui.get().configuration.toBundle())
        putScreenIndex(startActivityIntent)
        startActivity(startActivityIntent)
    }

    /**
     * Order matters: the UI is bound first, then preferences, metadata if loaded and this activity
     * as listener, and only then is the session activated. Calling it again replaces the reference
     * without deactivating the previous session, which is why restartSession deactivates first.
     */
    private fun startSession() {
        session = ConfigurationBinding.create()
        session?.let {
            ui.get().bind(it)
            it.register(applicationPrefs)
            metaData?.let { metaData-> it.register(metaData) }
            it.register(this)
            it.activate()
        }
    }

    /**
     * Returns false only when the intent has no "data" bundle, before the UI is touched. A
     * configuration saved in instance state is passed along with the intent's; with the
     * "configurableOption" extra the UI also gets a profile built from the device profile.
     * Metadata and the read-only flag prefer the saved copy, so its isReadOnly wins over the
     * intent's.
     */
    private fun loadConfiguration(savedInstanceState: Bundle?): Boolean {
        val savedConfigurationBundle = savedInstanceState?.getBundle(SAVED_INSTANCE_CONFIGURATION_KEY)
        val savedConfiguration: DeviceConfiguration? =
            savedConfigurationBundle?.let { ConfigurationIntents.fromBundle(it, this) }

        val intent = intent
        val applyConfigurableOption = intent.getBooleanExtra("configurableOption", false)

        val extras = intent.getBundleExtra("data")
            ?: return false

        val configuration: DeviceConfiguration = ConfigurationIntents.fromBundle(extras, this)

        if (applyConfigurableOption) {
            ui.get().loadConfiguration(configuration, savedConfiguration,
                configurableMenuOptionDelegate.buildUiProfile(configuration.deviceProfile))
        } else {
            ui.get().applyConfiguration(configuration, savedConfiguration)
        }

        hasUnsavedChanges = ui.get().isDirty()

        metaData = (savedConfiguration ?: configuration).metaData
        readOnly = (savedConfiguration ?: configuration).isReadOnly
        return true
    }

    private fun hideKeyboard() {
        ViewUtils.requestContentFocus(this)
    }

    /**
     * Publishes with this activity as source, so onValueChanged, which reacts only to
     * DeviceSession sources, ignores it.
     */
    private fun notifyEditStateChanged(oldState: EditableValue.SwitchState,
                                   newState: EditableValue.SwitchState) {
        session?.publish(PropertyChange.create(this,
            "SwitchableValue.SwitchState", oldState, newState))
    }

    /**
     * The old session is deactivated before the screen refresh, and the new one registers the
     * current preferences.
     */
    private fun restartSession() {
        session?.deactivate()

        ui.get().refreshScreen()
        startSession()
    }

    private fun removeDebugMenuGroup(menu: Menu) {
        menu.removeGroup(R.id.dummyMenuGroup_debug)
    }

    /**
     * A saved index wins over one from the caller bundle. Example: saved state holding 3 shows
     * screen 3; no saved state and a caller bundle holding 2 shows screen 2; neither leaves the UI
     * on its default screen. Because the saved default is -1 but the caller default is 0, a saved
     * index of 0 is applied while a caller index of 0 is skipped.
     */
    private fun restoreScreenIndex(savedInstanceState: Bundle?) {
        // check whether the ui has some state saved.
        var uiIndex = -1
        if (savedInstanceState != null) {
            uiIndex = savedInstanceState.getInt("ch.evvarix.nfcapp.ui.activities.GenericConfigurationActivity.screenIndex", -1)
        }

        if (uiIndex != -1) {
            ui.get().showScreen(uiIndex)
        } else { // rather restore from the calling
            val callerBundle = intent.getBundleExtra(
                "ch.evvarix.nfcapp.ui.activities.TransmitActivity.callerBundle"
            )
            var callerUiIndex = 0
            if (callerBundle != null) {
                callerUiIndex = callerBundle.getInt(
                    "ch.evvarix.nfcapp.ui.activities.GenericConfigurationActivity.screenIndex", 0
                )
            }
            if (callerUiIndex != 0) {
                ui.get().showScreen(callerUiIndex)
            }
        }
    }

    /**
     * Wraps the current index in a caller bundle under the same key onSaveInstanceState uses.
     */
    private fun putScreenIndex(intent: Intent) {
        val caller = Bundle()
        caller.putInt("ch.evvarix.nfcapp.ui.activities.GenericConfigurationActivity.screenIndex", ui.get().getScreenIndex())
        intent.putExtra(
            "ch.evvarix.nfcapp.ui.activities.TransmitActivity.callerBundle",
            caller
        )
    }


    /**
     * The exporter must receive the property filter before the subject and text are read; the send
     * intent goes through a chooser titled with the menu entry text.
     */
    private fun sendConfigurationEmail() {
        textExtractor.setConfigurationUiModel(ui.get().propertyFilter)

        val emailSubject: String = textExtractor.exportSubject
        val emailText: String = textExtractor.buildExportText()

        val iSend = Intent(Intent.ACTION_SEND);
        iSend.type = "text/plain";
        iSend.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        iSend.putExtra(Intent.EXTRA_TEXT, emailText);

        startActivity(Intent.createChooser(iSend, this.getString(R.string.menu_entry_send_configuration)))
    }

    /**
     * Does nothing when the menu is not created yet or has no such item.
     */
    private fun setMenuItemVisible(menuItemId: Int, visible: Boolean) {
        val menuItem = optionsMenu?.findItem(menuItemId)
        menuItem?.isVisible = visible
    }

    private fun switchToExpertMode() {
        if (mode == ConfigurationMode.EXPERT) {
            return
        }
        mode = ConfigurationMode.EXPERT
        updateMenuAndStatus()
        ui.get().setExpertMode(true)
    }

    /**
     * Unlike switchToExpertMode, it also refreshes the views after turning expert mode off.
     */
    private fun switchToNormalMode() {
        if (mode == ConfigurationMode.NORMAL) {
            return
        }
        mode = ConfigurationMode.NORMAL
        updateMenuAndStatus()
        ui.get().setExpertMode(false)
        ui.get().refreshViews()
    }

    /**
     * Calls deviceAccess.update on every check; true only with unsaved changes that the UI also
     * reports as valid.
     */
    private fun canWriteChanges(): Boolean {
        deviceAccess.update()
        return hasUnsavedChanges &&
            ui.get().isValid()
    }

    /**
     * Read-only devices get their UI state reset and no edit event. Otherwise the menu is updated
     * and a DISPLAY to EDIT change is published; the keyboard is shown implicitly only if the view
     * took focus, a Spinner is opened by a click, and a null view hides the keyboard.
     */
    private fun startEditing(focusView: View?) {
        if (readOnly) {
            ui.get().resetState()
            return
        }

        updateMenuAndStatus()
        notifyEditStateChanged(EditableValue.SwitchState.DISPLAY, EditableValue.SwitchState.EDIT)
        if (focusView != null) { // show keyboard if relevant
            if (focusView.requestFocus()) {
                inputMethodManager.showSoftInput(focusView, InputMethodManager.SHOW_IMPLICIT)
            }
            if (focusView is Spinner) {
                focusView.performClick()
            }
        } else {
            hideKeyboard()
        }
    }

    /**
     * Public entry for tap-to-edit that focuses the given view.
     */
    fun editOnTap(viewToFocus: View) {
        startEditing(viewToFocus)
    }


    /**
     * Result handling goes to ConfigResultHandler with the current UI after the superclass has
     * seen it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        ConfigResultHandler.handleActivityResult(this, ui.get(), requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val timer = Stopwatch.createStarted()
        // Injection precedes super.onCreate so the injected fields are available for the rest of
        // onCreate.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_configuration)

        this.writeButtonLayout = findViewById(R.id.write_button_layout)

        // Timed so the debug log reports loading and binding times separately from the total.
        val (configurationLoaded, loadTime) = measureTimedValue {
            loadConfiguration(savedInstanceState)
        }
        // Missing intent data: fall back to the scan screen and close.
        if (!configurationLoaded) {
            log.error("No configuration in intent present! Close configuration and go to scan activity.")
            startActivity(ScanActivity.createIntent())
            finish()

        } else {
            showReadOnlyState()
            val initializeTime = measureTime {
                startSession()
            }
            // Applied straight to the UI without changing mode; onResume then syncs mode with the
            // same preference.
            ui.get().setExpertMode(applicationPrefs.isExpertMode)
            restoreScreenIndex(savedInstanceState)

            // Snapshots that each onResume compares to detect setting changes.
            unitMap = applicationPrefs.unitMap
            cloudEnabled = cloudConnector.isEnabled()
            log.debug("onCreate took %s ms (loadConfiguration: %s ms, initializeBinding: %s ms)", timer.elapsed(TimeUnit.MILLISECONDS), loadTime.inWholeMilliseconds, initializeTime.inWholeMilliseconds)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.configuration_actions_menu, menu)
        // Stored before updateMenuAndStatus because that method skips everything while the menu is
        // null.
        optionsMenu = menu
        updateMenuAndStatus()
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Deactivates the current binding session, if any.
        session?.deactivate()
    }

    /**
     * Email and configurable items are consumed here and return true; any other item goes to
     * loginHandler together with the superclass's result, and its return value is used.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_email -> sendConfigurationEmail()
            else -> if (configurableMenuOptionDelegate.isConfigurableMenuItem(item)) {
                configurableMenuOptionDelegate.openConfiguration(
                    this,
                    ui.get()
                        .propertyFilter.initialConfiguration
                )
            } else {
                return loginHandler.handleMenuItem(
                    item,
                    this,
                    super.onOptionsItemSelected(item)
                )
            }
        }
        return true
    }

    override fun onPause() {
        // The status is set to WRITE_DONE whatever hasUnsavedChanges is, and the click listener
        // set by updateMenuAndStatus is removed.
        statusBar.setStatus(
            ActivityStatus(
                SyncEventType.WRITE_DONE
            )
        )
        statusBar.setStatusClickListener(null)
        super.onPause()
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // The debug group is removed on every preparation and inflated again only while the
        // environment's debug menu is enabled.
        val preparedMenu = super.onPrepareOptionsMenu(menu)

        // Remove the debug menu group if it exists
        removeDebugMenuGroup(menu)
        if (environment.isDebugMenuEnabled) {
            menuInflater.inflate(R.menu.dummy_login_menu, menu)
            loginHandler.updateMenu(menu)
        }
        return preparedMenu
    }

    /**
     * Configuration and screen index are restored in onCreate from the same bundle instead.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        // Explicitly do nothing to prevent restoration of view state.
    }

    /**
     * When the profile is demo-only without test/demo mode, or a lock reason is set,
     * onBackPressedDispatcher.onBackPressed() is called and nothing else runs. A changed unit
     * map or cloud setting restarts the binding session; otherwise only the keyboard is hidden.
     */
    override fun onResume() {
        super.onResume()
        if ((ui.get().propertyFilter.deviceProfile.isDemoOnly &&
                    !applicationPrefs.isTestOrDemoActive) ||
            environment.lockReason != null
        ) {
            onBackPressedDispatcher.onBackPressed()
            return
        }
        // Map equality compares contents, so an equal new map with an unchanged cloud setting only
        // hides the keyboard.
        if (unitMap == applicationPrefs.unitMap &&
                cloudEnabled == cloudConnector.isEnabled()
            ) {
            ui.get().hideKeyboard()
        } else {
            unitMap = applicationPrefs.unitMap
            cloudEnabled = cloudConnector.isEnabled()
            restartSession()
        }

        // Every resume that passes the checks above syncs the mode with the preference.
        if (applicationPrefs.isExpertMode) {
            switchToExpertMode()
        } else {
            switchToNormalMode()
        }
        // With no view to focus this hides the keyboard, or only resets state on read-only
        // devices.
        startEditing(null)
    }

    /**
     * The bundle under "configuration" returns as the saved configuration in loadConfiguration,
     * and the index is read by restoreScreenIndex.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBundle(SAVED_INSTANCE_CONFIGURATION_KEY, ui.get().configuration.toBundle())
        outState.putInt("ch.evvarix.nfcapp.ui.activities.GenericConfigurationActivity.screenIndex",
        ui.get().getScreenIndex())
        super.onSaveInstanceState(outState)
    }

    /**
     * Clears the flag directly instead of asking ui.isDirty after finishing the edit.
     */
    fun onUndoButtonClicked(button: View) {
        ui.get().finishEditing()
        hasUnsavedChanges = false
        updateMenuAndStatus()
    }

    /**
     * The "*" name subscribes to every property change the session publishes. Only changes from a
     * DeviceSession while the session is active recompute the flag and refresh the menu and
     * status.
     */
    @OnPropertyChange(propertyName = "*")
    fun onValueChanged(change: PropertyChange<*>) {
        session?.let {
            // check if we'e in "one session" with the binding, and the source is a device
            if (it.isActive() && change.getSource() is DeviceSession) {
                hasUnsavedChanges = ui.get().isDirty()
                updateMenuAndStatus()
            }
        }
    }



    fun onWriteChangesButtonClicked(button: View) {
        writeConfigurationToDevice()
    }

    /**
     * Writes on connection only when there are unsaved changes and the UI's save is not enabled.
     */
    override fun onConnectionEstablished(connection: DeviceConnection) {
        if (hasUnsavedChanges && !ui.get().isSaveEnabled) {
            writeConfigurationToDevice()
        }
    }

    override fun onConnectionClosed(connection: DeviceConnection) {
        // Currently not implemented
    }

    override fun onConnectionUpdated(connection: DeviceConnection) {
        // Currently not implemented
    }

    /**
     * Calls made before the menu exists are skipped; onCreateOptionsMenu runs it once the menu is
     * stored. Example: dirty and valid shows the write button, hides the email item and sets
     * WRITE_REQUIRED with a listener that clears the UI notification; clean hides the button,
     * shows email and sets WRITE_DONE.
     */
    fun updateMenuAndStatus() {
        val menu = optionsMenu ?: return

        // the write changes button
        writeButtonLayout.visibility = if (canWriteChanges())
            View.VISIBLE else View.GONE
        // the option menu
        configurableMenuOptionDelegate.configureMenu(menu, ui.get().uiProfile)
        setMenuItemVisible(R.id.action_email, !hasUnsavedChanges)
        // the status message
        if (hasUnsavedChanges) {
            statusBar.setStatus(
                ActivityStatus(
                    SyncEventType.WRITE_REQUIRED
                )
            )
            statusBar.setStatusClickListener { ui.get().clearNotification() }
        } else {
            statusBar.setStatus(
                ActivityStatus(
                    SyncEventType.WRITE_DONE
                )
            )
        }
        statusBar.showStatus(this)
    }

    enum class ConfigurationMode {
        NORMAL,
        EXPERT
    }

    companion object {

        private val log = Logger(ConfigurationActivity::class.java)


        /**
         * Key under which onSaveInstanceState stores the current configuration bundle.
         */
        private const val SAVED_INSTANCE_CONFIGURATION_KEY = "configuration"

        @JvmStatic
        @Keep
        fun createIntent(
            context: Context, configuration: DeviceConfiguration
        ) : Intent {
            val intent = Intent(context.applicationContext, ConfigurationActivity::class.java)
            intent.putExtra("data", configuration.toBundle())
            return intent
        }
    }
}
