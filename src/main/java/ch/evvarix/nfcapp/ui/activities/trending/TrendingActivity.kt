/*
 * Shows a live trend chart of one device parameter, read cyclically over the phone's NFC or a
 * converter, inside the shared configuration and state screen. onCreateContent parses the device
 * configuration from the intent, resolves the chosen parameter's trending setup and attaches it to
 * the presenter, and onCreate adds the chart view. Reading starts only when showState receives
 * PLAIN_STATE, which onResume, onConnected and onConnectionStateChanged request through
 * initialState. Reading stops on pause, on a failed cyclic read and on back. On back the activity
 * writes the stored value back, restores the parameters once, and returns the serialized
 * configuration to the caller.
 */
package ch.evvarix.nfcapp.ui.activities.trending

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.content.ContextCompat
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.analytics.AssistantEventLogEntry
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler
import ch.evvarix.nfcapp.model.config.ConfigurationIntents
import ch.evvarix.nfcapp.model.ui.TrendingConfiguration
import ch.evvarix.nfcapp.model.ui.TrendingConfigurationResolver
import ch.evvarix.nfcapp.ui.activities.ActivityCapabilities
import ch.evvarix.nfcapp.ui.activities.ConfigurationUiImpl
import ch.evvarix.nfcapp.ui.activities.ConfigurationWithMessageActivity
import ch.evvarix.nfcapp.ui.activities.NfcActivityState
import ch.evvarix.nfcapp.ui.activities.NfcConverterActivity
import ch.ergon.android.util.DeviceMode
import ch.ergon.android.util.ShareUtils
import ch.ergon.android.util.Logger2.LogTag as Logger
import com.github.mikephil.charting.charts.LineChart
import configuration.DeviceConfiguration2
import dagger.android.AndroidInjection
import app.device.config.DeviceConnection
import app.device.config.DeviceException
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import app.device.session.CyclicConfigUpdater
import trending.BitmapCapturer
import app.trending.TrendingChartPresenter

class TrendingActivity : ConfigurationWithMessageActivity() {

    /**
     * Drives the chart, the cyclic reads and the restoring of the stored value; onCreateContent
     * attaches it to the resolved configuration.
     */
    @Inject lateinit var trendingImpl: TrendingChartPresenter

    @Inject lateinit var assistantEventLogEventHandler: AssistantEventLogEventHandler

    /**
     * State shown on resume and on every connection event. While it stays PLAIN_STATE, showing it
     * starts reading; once onCreateContent sets NOT_POWERED_STATE, an error is shown instead and
     * reading never starts.
     */
    private var initialState: ActivityCapabilities = PLAIN_STATE

    /**
     * A selected configuration is for the mobile converter
     */
    @get:JvmName("isConverterModeSelected")
    var isConverterMode = DeviceMode.isConverter()
        private set
    /**
     * Makes sure the parameter restore read is requested at most once, even if back is handled
     * several times.
     */
    private val configRestored = AtomicBoolean(false)

    override val screenType: Int
        get() = R.string.trending_screen_title

    override val currentState: ActivityCapabilities
        get() = super.currentState

    override fun onCreateContent(savedInstanceState: Bundle?) {
        // Parses the configuration passed in the "deviceConfiguration" extra.
        val deviceConfiguration = ConfigurationIntents.parse(
                ConfigurationIntents.getExtra(intent, "deviceConfiguration"), this)
        if (deviceConfiguration.isConverter) {
            isConverterMode = true
        }

        val deviceProfile = deviceProfileFactory.loadProfile(deviceConfiguration.deviceProfile)
        // The parameter name comes from the intent unchecked and goes straight to getParameter.
        val parameterName = intent.getStringExtra("displayParameterName")
        // Takes the parameter's trending configuration from the loaded device profile.
        val trendingConfiguration: TrendingConfiguration = deviceProfile.getParameter(parameterName).trendingConfiguration

        // resolves parameters needed for trending
        val resolvedTrendingConfiguration = TrendingConfigurationResolver.resolve(deviceProfile, trendingConfiguration)

        // attach resolved configuration to trending implementation
        trendingImpl.attach(this, resolvedTrendingConfiguration)

        // The presenter builds the UI profile, so the base UI uses the same trending setup that
        // was attached above.
        val uiProfile = trendingImpl.buildUiProfile(deviceConfiguration.deviceProfile, deviceProfile)
        updateConfiguration(deviceConfiguration, null, uiProfile)

        // An unpowered device cannot be read cyclically, so the first state shown becomes an error
        // state.
        if (!deviceConfiguration.isPowered) {
            initialState = NOT_POWERED_STATE
        }

    }

    override fun initializeComponents() {
        // Gives PLAIN_STATE the trending title with its configuration subtitle.
        updateStateDefinition(PLAIN_STATE,
                ConfigurationUiImpl.StateDefinition.StateDefinitionBuilder(resources)
                        .setTitleAndSubTitle(screenType, R.string.trending_screen_configuration_subtitle)
                        .build()
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection must run before super.onCreate so that the @Inject fields exist when the base
        // class calls back into this activity.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)

        configurationUi.setExpertMode(applicationPrefs.isExpertMode)

        // show the app bar, hide the unused headers and the bottom bar
        setAppBarVisibility(View.VISIBLE)
        findViewById<View>(R.id.text_header_2).visibility = View.GONE
        findViewById<View>(R.id.text_header_3).visibility = View.GONE
        findViewById<View>(R.id.bottomBar).visibility = View.GONE

        // create ui etc.
        View.inflate(this, R.layout.trend_chart, findViewById<View>(R.id.head) as ViewGroup)

        val chart: LineChart = findViewById(R.id.trending_chart)
        trendingImpl.initChart(chart)
        // Captures the current value before any cyclic reading begins.
        trendingImpl.captureValue()

        // Logs the start event only on first creation, not when the activity is recreated from
        // saved state, and never for converter configurations.
        if (savedInstanceState == null && !initialConfiguration.isConverter) {
            assistantEventLogEventHandler.onStart(initialConfiguration, Date(), AssistantEventLogEntry.EventId.TRENDING_STARTED)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // use non default menu
        menuInflater.inflate(R.menu.trend_actions_menu, menu)
        // Only the share item is handled in onOptionsItemSelected; any other item id throws.
        menu.findItem(R.id.action_share_screenshot).isVisible = true
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_share_screenshot -> {
                shareScreenshot()
                return true
            }
            else -> throw UnsupportedOperationException("Unknown action item id: ${item.itemId}")
        }
    }

    override fun onResume() {
        super.onResume()
        // Keeps the converter-off waiting screen in place, because showing initialState would try
        // to start reading again.
        if (currentState !== NfcActivityState.CONVERTER_OFF) {
            showState(initialState)
        }
    }

    override fun onPause() {
        // Stops reading before the base pause runs, so no cyclic reads continue and keep-screen-on
        // is cleared while the activity is in the background.
        stopReading()
        super.onPause()
    }

    override fun initStates() {
        // Each definition below pairs a state with its title, its phone and converter messages and
        // its animation. A "?" argument fills a message placeholder with a literal question mark.
        applyStateDefinition(NfcActivityState.READY, WaitingStateBuilder()
                .setTitleResources(screenType, R.string.calibration_ready_title)
                .setMessages(R.string.scan_ready_message, R.string.scan_ok_message_converter)
                .setDrawableIds(R.drawable.nfc_scan_animation, R.drawable.converter_placement_animation)
                .build()
        )

        applyStateDefinition(NfcActivityState.CONVERTER_OFF, WaitingStateBuilder()
                .setTitleResources(screenType, R.string.start_view_title_waiting)
                .setMessage(R.string.start_view_msg_waiting)
                .setMessageArgs("?")
                .setDrawable(R.drawable.converter_switch_on_animation)
                .build()
        )

        applyStateDefinition(NfcActivityState.CONVERTER_POWER_SAVING, WaitingStateBuilder()
                .setTitleResources(screenType, R.string.power_saving_title)
                .setMessage(R.string.power_saving_msg)
                .setDrawable(R.drawable.converter_power_saving_animation)
                .build()
        )
        // restart button on the power saving state view
        stateUi.getStateDefinition(NfcActivityState.CONVERTER_POWER_SAVING)?.setButton(R.drawable.ic_restart_nfc, 0,
                { setConverterState(NfcActivityState.READY) },
                ContextCompat.getColor(this, R.color.graphics_primary))

        applyStateDefinition(NfcActivityState.CONVERTER_UPDATE, ProgressStateBuilder()
                .setTitleResources(screenType, R.string.firmware_update_title)
                .setMessage(R.string.firmware_update_msg)
                .build()
        )

        applyStateDefinition(NfcActivityState.ERROR_TRY_AGAIN, ErrorStateBuilder()
                .setTitleResources(screenType, R.string.communication_error_title)
                .setMessages(R.string.scan_error_message_try_again, R.string.scan_error_message_try_again_converter)
                .build()
        )
        applyStateDefinition(NfcActivityState.ERROR_POWER_ON, ErrorStateBuilder()
                .setTitleResources(screenType, R.string.communication_error_title)
                .setMessage(R.string.scan_error_message_power_on)
                .build()
        )
        applyStateDefinition(NfcActivityState.ERROR_PROFILE_MISMATCH, ErrorStateBuilder()
                .setTitleResources(screenType, R.string.communication_error_title)
                .setMessage(R.string.scan_error_message_unsupported_device)
                .setMessageArgs(getString(R.string.app_name))
                .build()
        )
        applyStateDefinition(NfcActivityState.ERROR_WRONG_TYPE, ErrorStateBuilder()
                .setTitleResources(screenType, R.string.transmit_error_wrongType_title)
                .setMessages(R.string.trending_error_wrongType_message, R.string.trending_error_wrongType_message_converter)
                .setMessageArgs("?", "?")
                .build()
        )
        applyStateDefinition(NfcActivityState.ERROR_WRONG_DEVICE, ErrorStateBuilder()
                .setTitleResources(screenType, R.string.transmit_error_wrongDevice_title)
                .setMessages(R.string.trending_error_wrongDevice_message, R.string.trending_error_wrongDevice_message_converter)
                .setMessageArgs("?")
                .build()
        )
        applyStateDefinition(NfcActivityState.ERROR_WRONG_POWER_STATE, ErrorStateBuilder()
                .setTitleResources(screenType, R.string.communication_error_title)
                .setMessage(R.string.transmit_error_wrongPowerState_message)
                .build()
        )
        applyStateDefinition(NOT_POWERED_STATE, ErrorStateBuilder()
                .setTitleResources(screenType, R.string.initial_configuration_not_powered_title)
                .setMessage(R.string.trending_initial_configuration_not_powered_message)
                .build()
        )
        applyStateDefinition(NfcActivityState.ERROR_UNSUPPORTED_TAG, ErrorStateBuilder()
                .setTitleResources(screenType, R.string.communication_error_title)
                .setMessage(R.string.scan_error_message_unsupported_tag)
                .setMessageArgs(getString(R.string.app_name))
                .build()
        )
        applyStateDefinition(NfcActivityState.ERROR_EEPROM_UNINITIALIZED, ErrorStateBuilder()
                .setTitleResources(screenType, R.string.empty)
                .setMessage(R.string.scan_error_message_eeprom_uninitialized)
                .build()
        )
        stateUi.setButtonOptions(false, false)
    }

    private fun startReading() {
        // Phone NFC is off and no converter is in use, for example a phone with NFC disabled and a
        // non-converter configuration: the READY screen is shown and reading is not started.
        if (!isConverterDevice() && !nfcAdapter.isEnabled && !isConverterMode) {
            showState(NfcActivityState.READY)
            return
        }

        // A converter device without an active session cannot deliver values, so the converter-off
        // waiting state is shown instead.
        if (isConverterDevice() && !isConverterSessionActive()) {
            showState(NfcActivityState.CONVERTER_OFF)
            return
        }

        // Clears the converter state when a converter device is attached but the configuration is
        // not for the converter.
        if (isConverterDevice() && !isConverterMode) {
            setConverterState(null)
        }

        // The screen stays on while values arrive; stopReading clears this flag.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        trendingImpl.start()
    }

    private fun stopReading() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        trendingImpl.stop()
    }

    /**
     * Both reading and converter operation are stopped before the failure is reported. Only a
     * TRY_AGAIN hint on the phone's own NFC counts as a lost connection with vibration; every
     * other exception goes to the general communication failure handling.
     */
    fun onCyclicReadFailed(e: Exception) {
        LOG.error(e, "Cyclic read failed")
        stopReading()
        stopConverterOperation()

        if (e is DeviceException && e.hint === DeviceException.ErrorHint.TRY_AGAIN && !isConverterDevice()) {
            vibrateAndShowLostConnection()
        } else {
            onCommunicationFailed(e)
        }
    }

    override fun onConnected(connection: DeviceConnection) {
        hideOverlayMessage()
        // Reapplying initialState after a connection restarts reading or shows the not-powered
        // error.
        showState(initialState)
    }

    override fun onConnectionStateChanged(connection: DeviceConnection) {
        super.onConnectionStateChanged(connection)
        showState(initialState)
    }

    /**
     * PLAIN_STATE is shown and then starts reading. Other states pass to the base class unless
     * converter mode is on; && binds tighter than ||, so in converter mode READY and converter
     * states are dropped. Example: with isConverterMode true and READY, both sides are false and
     * nothing changes.
     */
    override fun showState(state: ActivityCapabilities) {
        when (state) {
            PLAIN_STATE -> {
                super.showState(state)
                startReading()
            }
            else -> when {
                !isConverterMode || state !== NfcActivityState.READY && !state.isConverterState() -> {
                    super.showState(state)
                }
            }
        }
    }

    override fun onBackPressed() {
        // Only when the current state allows action is reading stopped and the stored value
        // applied before the restore read is requested.
        if (isStateActionable(currentState)) {
            LOG.info("Stopping cyclic reading. Resetting ControlParameter.")
            stopReading()
            trendingImpl.applyStoredValue()
            val resumeRunnable = getResumeRunnable()
            if (configRestored.compareAndSet(false, true))
                trendingImpl.readWithCallback(ParameterRestoreCallback(resumeRunnable))

            hideOverlayMessage()

            // return the updated configuration to the calling activity
            setResult(RESULT_FIRST_USER, Intent()
                    .putExtra("updatedConfig", trendingImpl.readConfiguration().serialize())
                    .putExtra("overwriteEdited", false))
        }
        super.onBackPressed()
    }

    private fun shareScreenshot() {
        val chartView: View = findViewById(R.id.trending_chart)
        // The bitmap arrives in a callback; sharing errors are logged and not rethrown.
        BitmapCapturer().captureBitmap(chartView, this) { bm ->
            try {
                ShareUtils.shareBitmap(this@TrendingActivity, bm, "trend")
            } catch (e: Exception) {
                LOG.warn("Error on sharing screenshot.", e)
            }
        }
    }

    /**
     * Runs the resume runnable after both success and failure, so resuming never depends on the
     * restore succeeding.
     */
    private class ParameterRestoreCallback(private val runnable: Runnable) : CyclicConfigUpdater.CommandCallback {
        override fun onSuccess(updateConfiguration: DeviceConfiguration2) {
            LOG.warn("ControlParameters were set back. ")
            runnable.run()
        }

        override fun onFailure(e: Exception) {
            LOG.error(e, "ControlParameters could not be set back. ")
            runnable.run()
        }
    }

    companion object {

        private val LOG = Logger(TrendingActivity::class.java)

        /**
         * Marker state for normal trending; showState matches it with when, which for this
         * anonymous object compares identity.
         */
        private val PLAIN_STATE = object : ActivityCapabilities {

            override fun isConfigurationState(): Boolean
                = true
        }

        /**
         * Marked as both an error and an initial error state; it replaces PLAIN_STATE when the
         * device is not powered.
         */
        private val NOT_POWERED_STATE = object : ActivityCapabilities {

            override val isErrorState: Boolean
                get() = true

            override val isInitialErrorState: Boolean
                get() = true
        }
    }
}
