package ch.evvarix.nfcapp.ui.activities

import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Spinner
import android.widget.TextView
import binding.ConfigurationBinding
import app.binding.ValueChange as SwitchableValueFactory
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.application.ApplicationPreferences
import ch.evvarix.nfcapp.model.config.MetaData
import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.ergon.android.util.ExceptionUtils as ExceptionFormatter
import ch.ergon.android.util.Logger2 as Logging
import com.google.common.base.Throwables
import configuration.DeviceConfiguration2
import app.device.config.DeviceException
import dagger.Lazy
import values.EditableValue as SwitchableValue
import app.device.session.VibrationTask
import app.ui.ViewUtils

/**
 * Hosts two alternate views, a configuration view and a message view. Exactly one is visible,
 * tracked by configurationVisible, and showState routes each state to one of them.
 */
abstract class ConfigurationWithMessageActivity : BaseNfcActivity() {
    protected lateinit var applicationPrefs: ApplicationPreferences
    protected lateinit var inputMethodManager: InputMethodManager
    private var metaData: MetaData? = null
    private lateinit var binding: ConfigurationBinding
    private lateinit var configurationView: View
    private lateinit var messageView: View

    /**
     * Whether the initially loaded configuration requires auto switch
     */
    var isAutoSwitchOn: Boolean = false
        private set

    lateinit var lazyConfigurationUi: Lazy<ConfigurationUi>

    /**
     * Resolved on first access and then cached. lazyConfigurationUi must be assigned before that,
     * at the latest before discardChanges runs in onCreate.
     */
    val configurationUi: ConfigurationUi by lazy { lazyConfigurationUi.get() }

    protected override val layoutResId: Int
        get() = R.layout.activity_configuration_with_message

    /**
     * Initializes screen specific components
     */
    protected abstract fun initializeComponents()

    abstract val screenType: Int

    private fun hideKeyboard() {
        ViewUtils.requestContentFocus(this)
    }

    private fun unbindViews() {
        binding.release()
    }

    /**
     * Starts true, so the first showMessage call performs the switch while the first
     * showConfiguration call does nothing.
     */
    private var configurationVisible = true

    private fun showConfiguration() {
        if (!configurationVisible) {
            configurationView.visibility = View.VISIBLE
            messageView.visibility = View.GONE
            configurationVisible = true
        }
    }

    private fun showMessage() {
        if (configurationVisible) {
            configurationView.visibility = View.GONE
            messageView.visibility = View.VISIBLE
            // The message content is rendered as the view becomes visible. Repeated showMessage
            // calls while it is already shown skip both the switch and the render.
            stateUi.render()
            configurationVisible = false
        }
    }

    private fun applyFocus(focusView: View?) {
        // Every focus change resets the display mode switch, including the null case used after
        // resume and after a profile change.
        binding.setDisplayMode(
            SwitchableValueFactory.create(
                this,
                "SwitchableValue.SwitchState",
                SwitchableValue.SwitchState.DISPLAY,
                SwitchableValue.SwitchState.EDIT
            )
        )
        if (focusView != null) {
            val focusChanged = focusView.requestFocus()
            // The keyboard is requested only when the view actually took focus.
            if (focusChanged) {
                inputMethodManager.showSoftInput(focusView, InputMethodManager.SHOW_IMPLICIT)
            }
            if (focusView is Spinner) {
                // For a spinner, a click opens its selection list right away.
                focusView.performClick()
            }
        } else {
            // Without a target view, focus returns to the content.
            hideKeyboard()
        }
    }

    private val activeView: View
        get() = if (configurationVisible) configurationView else messageView

    protected override val overlayMessageView: TextView get() {
        // Searched in whichever view is currently shown, so the overlay text appears in the
        // visible one.
        return activeView.findViewById<View>(R.id.overlay_message_text_view) as TextView
    }

    private fun setupBinding() {
        binding = ConfigurationBinding.create()
        configurationUi.bind(binding)
        binding.register(applicationPrefs)
        binding.register(metaData)
        binding.register(this)
        binding.initialize()
    }

    /**
     * Set the ui profile to be used
     * @param uiProfile The ui profile to set
     */
    fun setUiProfile(uiProfile: UiProfile) {
        // Order matters: the old binding is released before the screen is rebuilt, then a fresh
        // binding is bound to the refreshed UI and focus is reset.
        configurationUi.setUiProfile(uiProfile)
        unbindViews()
        configurationUi.refreshScreen()
        setupBinding()
        applyFocus(null)
    }

    /**
     * Hook method is executed when active state changes
     */
    override fun onConverterPowerDown() {
        // READY is shown before the base class handles the power-down.
        showState(WriteState.READY)
        super.onConverterPowerDown()
    }

    /**
     * Load the original configuration and the edited configuration.
     * @param originalConfiguration the original configuration
     * @param editedConfiguration the edited configuration, if any
     * @param customUiProfile the ui profile to use, if any
     */
    protected fun updateConfiguration(
        originalConfiguration: DeviceConfiguration2, editedConfiguration: DeviceConfiguration2?,
        customUiProfile: UiProfile?
    ) {
        configurationUi.loadConfiguration(originalConfiguration, editedConfiguration, customUiProfile)
        // Metadata comes from the edited configuration when present, otherwise from the original.
        // setupBinding registers whatever value is held when it runs.
        metaData = (if (editedConfiguration != null) editedConfiguration else originalConfiguration).metaData()
    }

    /**
     * Shows the given state either in the configuration view or in the message view
     * @param state the state to show
     */
    open fun showState(state: ActivityCapabilities) {
        // The state itself decides which of the two views shows it; switching views does not touch
        // the other UI's state.
        if (state.isConfigurationState()) {
            showConfiguration()
            configurationUi.setState(state)
        } else {
            showMessage()
            stateUi.setState(state)
        }
    }

    /**
     * Sets the initial configuration and changes to be applied upon write
     * @param initialConfiguration the initial configuration
     * @param editedConfiguration the changes to be applied to the initial configuration
     */
    fun setConfigurations(
        initialConfiguration: DeviceConfiguration2, editedConfiguration: DeviceConfiguration2?
    ) {
        // update the current configuration
        configurationUi.showChanges(initialConfiguration, editedConfiguration)
        metaData = (if (editedConfiguration != null) editedConfiguration else initialConfiguration).metaData()
    }

    /**
     * Enable editing of the ui
     * @param viewToFocus the view to be focused
     */
    fun editOnTap(viewToFocus: View?) {
        applyFocus(viewToFocus)
    }

    /**
     * Sets the visibility of the app bar and lets the back button of the message view navigate back.
     * @param visibility the visibility of the app bar
     */
    fun setAppBarVisibility(visibility: Int) {
        // Installs a back listener on the message view on each call, whatever visibility is
        // passed.
        messageView.findViewById<View>(R.id.back_button).setOnClickListener { onBackPressed() }
        configurationView.findViewById<View>(R.id.app_bar).visibility = visibility
    }

    /**
     * Defines all properties of the given state in the configuration ui.
     * @param state the given state
     * @param definition defines the given state
     */
    fun updateStateDefinition(state: ActivityCapabilities, definition: ConfigurationUiImpl.StateDefinition) {
        configurationUi.applyState(state, definition)
    }

    /**
     * Defines all properties of the given state in the message ui.
     * @param state the given state
     * @param stateDefs defines the given state
     */
    fun applyStateDefinition(
        state: ActivityCapabilities,
        stateDefs: MessageDialogController.StateDefinition
    ) {
        stateUi.defineState(state, stateDefs)
    }

    /**
     * Applies the same state definition to all given states
     * @param states the list of states
     * @param definition the state definition to apply
     */
    fun updateStates(states: List<ActivityCapabilities>, definition: ConfigurationUiImpl.StateDefinition) {
        for (state in states) {
            updateStateDefinition(state, definition)
        }
    }

    /**
     * Discards the changes of the configuration ui
     */
    private fun discardChanges() {
        configurationUi.discardChanges()
    }

    /**
     * Returns the device's initial configuration
     */
    val initialConfiguration: DeviceConfiguration2
        get() = configurationUi.configuration

    /**
     * Returns the device's edited configuration
     */
    val editedConfiguration: DeviceConfiguration2
        get() = configurationUi.editedConfiguration

    open val currentState: ActivityCapabilities
        get() = if (configurationVisible) configurationUi.state else stateUi.currentState

    /**
     * Whether the app bar shows while this state is shown: in the configuration view as
     * setAppBarVisibility set it, in the message view as the state's definition says.
     */
    val ActivityCapabilities.isShowAppBar: Boolean
        get() = if (isConfigurationState()) configurationView.findViewById<View>(R.id.app_bar).visibility == View.VISIBLE
            else stateUi.getStateDefinition(this)?.showAppBar == true

    /**
     * Steps run in order: subclass components, view lookup, subclass content, discarding changes,
     * then binding. The metadata registered by setupBinding is null unless updateConfiguration or
     * setConfigurations ran before it, e.g. from onCreateContent.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initializeComponents()
        configurationView = findViewById<View>(R.id.configuration)
        messageView = findViewById<View>(R.id.message_dialog)
        onCreateContent(savedInstanceState)
        discardChanges()
        setupBinding()

        // if autoswitch is required, we store the current mode
        if (configurationUi.configuration.isAutoSwitchRequired()) {
            // Set once from the configuration loaded at creation; nothing here resets it to false.
            isAutoSwitchOn = true
        }
    }

    /**
     * Logs the failure, vibrates and shows the error state matching the cause
     * @param cause the cause of the failed communication
     */
    protected open fun onCommunicationFailed(cause: Exception) {
        LOGGER.error(
            "Communication failed (%s): %s",
            ExceptionFormatter.describe(cause),
            Throwables.getStackTraceAsString(cause)
        )
        ShowLogActivity.startErrorLogIfEnabled(this, applicationPrefs)
        vibrateCommand.vibrate(
            VibrationTask.doublePulsePattern()
        )
        // The generic error is shown first, and a more specific state below replaces it when the
        // hint and exception type match. A wrong-device hint on any other exception type keeps
        // this generic state.
        showState(WriteState.ERROR_TRY_AGAIN)

        if (cause is DeviceException) {
            val hint = cause.hint
            when (hint) {
                DeviceException.ErrorHint.WRONG_DEVICE, DeviceException.ErrorHint.WRONG_DEVICE_TYPE -> {
                    if (cause is DeviceException.WrongDeviceException) {
                        val expected: String? = cause.expected
                        val state = WriteState.ERROR_WRONG_DEVICE
                        setStateText(state, expected)
                        showState(state)
                    } else if (cause is DeviceException.MismatchException) {
                        val expected: String? = cause.expected
                        val actual: String? = cause.actual
                        val state = WriteState.ERROR_WRONG_TYPE
                        setStateText(state, expected, actual)
                        showState(state)
                    }
                }

                DeviceException.ErrorHint.UNSUPPORTED_TAG -> showState(WriteState.ERROR_UNSUPPORTED_TAG)
                DeviceException.ErrorHint.USE_NEW_DEVICE -> showState(WriteState.ERROR_NOT_NEW_DEVICE)
                DeviceException.ErrorHint.PROFILE_MISMATCH -> showState(WriteState.ERROR_PROFILE_MISMATCH)
                DeviceException.ErrorHint.TURN_POWER_ON -> showState(WriteState.ERROR_POWER_ON)
                DeviceException.ErrorHint.WRONG_POWER_STATE -> showState(WriteState.ERROR_WRONG_POWER_STATE)
                else -> LOGGER.debug("Ignoring ReadWriteException cause on scan failed: %s", hint)
            }
        }

        // Runs on every path, after whichever state was shown.
        hideOverlayMessage()
    }

    /**
     * Callback is executed when the device is in saving state. The powersave screen is to be presented to the user.
     */
    override fun onConverterPowerSaving() {
        showState(WriteState.CONVERTER_POWER_SAVING)
        super.onConverterPowerSaving()
    }

    /**
     * Callback executed, when the activity is ready to initialize
     * @param savedInstanceState the instance state bundle
     */
    protected abstract fun onCreateContent(savedInstanceState: Bundle?)

    /**
     * Callback executed, when the activity is to be destroyed
     */
    override fun onDestroy() {
        hideOverlayMessage()
        super.onDestroy()
        // The binding is released after the base class teardown.
        binding.release()
    }

    /**
     * Callback executed, when the activity is resumed and thus focus is back on the view
     */
    override fun onResume() {
        super.onResume()
        applyFocus(null)
    }

    companion object {
        private val LOGGER = Logging.LogTag(ConfigurationWithMessageActivity::class.java)
    }
}
