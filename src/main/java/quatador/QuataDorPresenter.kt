/*
 * Drives the MID activation screen. On resume it stamps the commissioning time and preset values
 * into the initial configuration, then reads the configured properties, writes them and reads them
 * back. If any writable on-device value did not stick, it retries the write once. After a clean
 * write it sets the activation value and, no sooner than five seconds after the write began, reads
 * that property alone to decide between starting activation and showing the running state.
 * Separately, startPolling runs a cyclic two-second read of the locked-check inputs, guarded by
 * running and stopped by cancelUpdates, and every outcome reaches the activity as a state change
 * or an error.
 */
package quatador

import android.os.Handler
import task.TaskCallback
import task.TaskResult as OperationResult
import com.squareup.otto.Bus
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler
import ch.evvarix.nfcapp.cloud.CloudAvailability
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory
import ch.evvarix.nfcapp.cloud.CloudReportService
import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.model.ui.QuataDorConfiguration
import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.evvarix.nfcapp.profile.DeviceProperty
import ch.evvarix.nfcapp.profile.DevicePropertyFilter
import ch.evvarix.nfcapp.ui.activities.ActivityCapabilities
import ch.evvarix.nfcapp.ui.activities.mid.activation.QuataDorActivity
import ch.ergon.android.util.Logger2 as Logger
import app.device.config.CloudEventLoggingSettings
import dirtyflag.DirtyFlagMode
import controller.MidController
import configuration.DeviceConfiguration2 as DeviceConfiguration
import javascript.JavaScriptUserMetadata
import app.mid.BaseMidActivity
import app.mid.MidState
import presenter.BasePresenter
import app.device.session.ConfigReadCommand
import app.device.session.CyclicConfigUpdater
import java.math.BigDecimal
import java.util.Calendar
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Besides being the MID controller, the presenter is itself the callback of the cyclic polling
 * started in startPolling, so its own onSuccess and onFailure receive the polling results.
 */
class QuataDorPresenter(
    private val activity: QuataDorActivity,
    networkStateListener: CloudAvailability,
    cloudConnector: CloudConnectorFactory,
    cloudRequestExecutor: CloudReportService,
    bus: Bus,
    cyclicConfigurationUpdater: CyclicConfigUpdater,
    private val readCommand: ConfigReadCommand,
    private val handler: Handler,
    javascriptUserMetadata: JavaScriptUserMetadata,
    logEventHandler: AssistantEventLogEventHandler
) :
    BasePresenter(
        "quataDor",
        activity,
        networkStateListener,
        cloudConnector,
        cloudRequestExecutor,
        bus,
        javascriptUserMetadata,
        logEventHandler
    ), MidController, CyclicConfigUpdater.CommandCallback {
    /**
     * One updater instance serves the resume reads, the write with read-back, the delayed
     * single-property read and the polling, and getConfigurationUpdater exposes that same
     * instance.
     */
    private val configurationUpdater = cyclicConfigurationUpdater
    /**
     * Changed only through setReady and reported by isReady; nothing in this class sets it on its
     * own.
     */
    private var ready: Boolean = false
    /**
     * One-retry flag for the write: cleared on each resume and set before the second write
     * attempt, so a second mismatch ends in ERROR_PARAMETER_NOT_WRITTEN instead of another retry.
     */
    private var readBack: Boolean = false
    /**
     * True while polling is started; compareAndSet in startPolling keeps a repeated call from
     * starting a second cycle, and cancelUpdates stops the updater only while it is set.
     */
    private var running = AtomicBoolean(false)

    /**
     * Used by startReadConfiguration: a successful read is applied and returns the screen to
     * MID_ACTIVATION_CONFIGURATION, a failed result goes to handleError, and a null result is
     * ignored.
     */
    private val readCallback = object : TaskCallback<DeviceConfiguration> {

        override fun onStart() {
            // nothing to do
        }

        override fun onComplete(result: OperationResult<DeviceConfiguration>?) {
            if (result?.isSuccess == true) {
                activity.applyDeviceConfiguration(result.resultValue)
                activity.changeState(MidWorkflowEvent.MID_ACTIVATION_CONFIGURATION)
            } else if (result != null) {
                activity.handleError(result.exception)
            }
        }
    }

    /**
     * Used by startActivation: after applying the read, model.isLocked picks the final state, OK
     * after sending the configuration change, otherwise NOK without sending anything.
     */
    private val activateCallback = object : TaskCallback<DeviceConfiguration> {

        override fun onStart() {
            // nothing to do
        }

        override fun onComplete(result: OperationResult<DeviceConfiguration>?) {
            if (result?.isSuccess == true) {
                activity.applyDeviceConfiguration(result.resultValue)

                if (model.isLocked) {
                    activity.sendConfigurationChange(result.resultValue)
                    activity.changeState(MidWorkflowEvent.MID_ACTIVATION_RESULT_OK)
                } else {
                    activity.changeState(MidWorkflowEvent.MID_ACTIVATION_RESULT_NOK)
                }

            } else if (result != null) {
                activity.handleError(result.exception)
            }
        }
    }

    /**
     * Receives the delayed read of the activation property alone: a device still NON_MID and
     * unlocked gets activation started, any other combination shows MID_ACTIVATION_RUNNING.
     */
    private val updateCallback = object : CyclicConfigUpdater.CommandCallback {

        override fun onSuccess(updateConfiguration: DeviceConfiguration) {
            activity.showIdleMessage()

            if ((activity.midModel.midState == MidState.NON_MID) && !activity.midModel.isLocked) {
                startActivation()
            }
            else {
                activity.changeState(MidWorkflowEvent.MID_ACTIVATION_RUNNING)
            }

        }

        // Polling is stopped before the error is shown so no further cycle reports after it.
        override fun onFailure(cause: Exception) {
            cancelUpdates()
            activity.handleError(cause)
        }
    }

    /**
     * First step of the resume chain: reads from the initial configuration only the properties the
     * activation configuration names, and passes the same filter on so the later write and
     * read-back cover the same set.
     */
    private fun writeConfiguredProperties() {
        val currentConfig = activity.initialConfiguration

        val configuredPropertyNames = getConfiguredPropertyNames(model.activationConfiguration)
        val updatePropertyFilter = DevicePropertyFilter { property ->
            isConfiguredProperty(configuredPropertyNames, property)
        }

        configurationUpdater.scheduleRead(
            currentConfig,
            updatePropertyFilter,
            createUpdateCallback(updatePropertyFilter),
            getCloudEventLoggingSettings()
        )
    }

    /**
     * On a successful read, the time taken just before writing lets the write callback measure how
     * long write plus read-back took; the read-back reuses the read filter and the initial
     * configuration's timestamp.
     */
    fun createUpdateCallback(readPropertyFilter: DevicePropertyFilter) =
        object : CyclicConfigUpdater.CommandCallback {
            override fun onSuccess(updateConfiguration: DeviceConfiguration) {
                val writeStartTimestamp = System.currentTimeMillis()
                configurationUpdater.writeAndReadBack(updateConfiguration, readPropertyFilter, createWriteCallback(writeStartTimestamp), activity.initialConfiguration.timestamp, getCloudEventLoggingSettings())
            }

            override fun onFailure(cause: Exception) {
                cancelUpdates()
                activity.handleError(cause)
            }
        }

    /**
     * Stores the value in the initial configuration only, marked dirty if it changed; value must
     * be an Int, since any other type or null makes the cast throw.
     */
    private fun writeDeviceParameter(deviceParameterName: String, value: Any?) {
        val currentConfig = activity.initialConfiguration
        currentConfig.setValue(deviceParameterName, (value as Int).toBigDecimal(), DirtyFlagMode.SET_DIRTY_FLAG_IF_CHANGED)
    }

    /**
     * Startup values go into the initial configuration before the read, and readBack is cleared so
     * each resume gets its one write retry again.
     */
    override fun onResumed() {
        writeStartupValues()
        readBack = false
        writeConfiguredProperties()
    }

    override fun writeStartupValues() {
        writeCommissioningTime()
        writeDevicePropertyValues()
    }

    override fun onCancel() {
        activity.hideOverlayMessage()
    }

    override fun onFailure(cause: Exception) {
        cancelUpdates()
        activity.handleError(cause)
    }

    /**
     * Result of each polling cycle: the configuration is always applied, but only a locked model
     * sends the change and reaches MID_ACTIVATION_RESULT_OK; otherwise polling simply continues.
     */
    override fun onSuccess(updateConfiguration: DeviceConfiguration) {
        activity.hideOverlayMessage()
        activity.applyDeviceConfiguration(updateConfiguration)

        if (model.isLocked) {
            activity.sendConfigurationChange(updateConfiguration)
            activity.changeState(MidWorkflowEvent.MID_ACTIVATION_RESULT_OK)
        }
    }

    override fun isFinalState(state: ActivityCapabilities): Boolean =
        state == MidWorkflowEvent.MID_ACTIVATION_RESULT_OK || state == MidWorkflowEvent.MID_ACTIVATION_RESULT_NOK

    override fun isReady(): Boolean = ready

    companion object {
        val LOG = Logger.LogTag(QuataDorPresenter::class.java)
    }

    override fun onDestroy() {
        // The handler is this presenter's own: dropping all its posts removes every pending timeout
        // run and read-back, so neither readResult nor the read-back fires after destroy.
        handler.removeCallbacksAndMessages(null)
        cancelUpdates()
    }

    /**
     * NOK counts as final in isFinalState yet is rejected here even when the base check accepts
     * it.
     */
    override fun isValidState(state: ActivityCapabilities) = super.isValidState(state) && state != MidWorkflowEvent.MID_ACTIVATION_RESULT_NOK

    override fun getView(): BaseMidActivity = activity

    override fun startReadConfiguration() {
        readCommand.executeRead(getCloudEventLoggingSettings(), readCallback)
    }

    override fun showConfigureSections() {
        activity.setUiProfile(getConfigureProfile())
    }

    /**
     * Activation is judged from a fresh read, not a write; activateCallback decides OK or NOK from
     * the lock state.
     */
    override fun startActivation() {
        readCommand.executeRead(getCloudEventLoggingSettings(), activateCallback)
    }

    override fun setReady(ready: Boolean) {
        this.ready = ready
    }

    override fun getConfigureProfile(): UiProfile = createProfile(model.activationConfiguration.configureSections)

    /**
     * Does nothing when polling is not running, so every failure path and onDestroy can call it
     * unconditionally.
     */
    override fun cancelUpdates() {
        if (running.get()) {
            configurationUpdater.stopCyclicUpdate()
            running.set(false)
        }
    }

    fun getReviewProfile(): UiProfile = createProfile(model.activationConfiguration.reviewSections)

    /**
     * Runs after the configured timer and posts READ_RESULT; onDestroy removes it from the handler
     * if still pending.
     */
    private val timeoutRunnable = Runnable {
        readResult()
    }

    /**
     * Each call posts another run, and the timer duration is used as milliseconds by postDelayed.
     */
    override fun startTimer() {
        handler.postDelayed(timeoutRunnable, activity.fullUiProfile.quataDorConfiguration.timerDuration)
    }

    override fun getActivity(): QuataDorActivity = activity

    fun getCloudEventLoggingSettings(): CloudEventLoggingSettings = CloudEventLoggingSettings.withContext(loggingContext)

    fun getConfigurationUpdater(): CyclicConfigUpdater = configurationUpdater

    /**
     * Reads only the locked-check input properties, writes none, starts without initial delay and
     * then waits two seconds after each cycle ends, reporting to this presenter.
     */
    override fun startPolling() {
        if (running.compareAndSet(false, true)) {
            val currentConfig = activity.deviceConfiguration
            val updatePropertyFilter = DevicePropertyFilter { property -> isInputProperty(property) }

            configurationUpdater.startCyclicUpdate(
                currentConfig,
                updatePropertyFilter,
                DevicePropertyFilter.NO_PROPERTIES,
                0,
                CyclicConfigUpdater.ScheduleMode.WITH_FIXED_DELAY,
                2,
                TimeUnit.SECONDS,
                this)
        }
    }

    fun readResult() {
        activity.hideOverlayMessage()
        activity.postState(MidWorkflowEvent.READ_RESULT)
    }

    fun getHandler() = handler

    fun isReadBack() = readBack

    fun getUpdateCallback(): CyclicConfigUpdater.CommandCallback = updateCallback

    private fun isInputProperty(property: DeviceProperty): Boolean {
        // The name set is rebuilt on every call, that is, for each property the filter tests.
        val midLockedDeviceProperties = model.activationConfiguration.midLockedCheckParameter.inputDeviceProperties.map({ it.name }).toSet()
        return property.name in midLockedDeviceProperties
    }

    /**
     * Checks the read-back after a write: mismatches lead to a retry or an error, and a clean
     * result sets the activation value and schedules the single-property read.
     */
    fun createWriteCallback(writeStartTimestamp: Long) = object : CyclicConfigUpdater.CommandCallback {

        override fun onSuccess(updateConfiguration: DeviceConfiguration) {
            val initialConfig = activity.initialConfiguration
            // Properties other than the activation flag whose read-back value differs from the written one
            val changedProperties = initialConfig.deviceProfile.properties.filter { property ->
                getActivateDevicePropertyName() != property.name && activity.configurationUi.deviceSession.isWritable(property) && property.location.isOnDevice && initialConfig.getValue(property) != updateConfiguration.getValue(property)
            }
            // The first mismatch restarts the whole chain from the read; a second one, while
            // readBack is still set, ends in ERROR_PARAMETER_NOT_WRITTEN, and in both cases
            // nothing below runs.
            if (changedProperties.isNotEmpty()) {
                LOG.error("The following properties cloud not be written correctly: ${changedProperties.map({ it.name }).joinToString(", ")}")
                if (!isReadBack()) {
                    setReadBack(true)
                    writeConfiguredProperties()
                } else {
                    activity.changeState(MidWorkflowEvent.ERROR_PARAMETER_NOT_WRITTEN)
                }
                return
            }

            // Only a clean write is applied and announced before the activation value is set.
            activity.applyDeviceConfiguration(updateConfiguration)
            activity.sendConfigurationChange(updateConfiguration)

            val propertyName = getActivateDevicePropertyName()
            val matchesName = { property: DeviceProperty -> propertyName == property.name }
            // The activation value is set in the initial configuration, which the delayed read
            // below receives together with a filter matching only this property.
            writeDeviceParameter(propertyName, model.activationConfiguration.activateDeviceValue)

            // The next read starts no sooner than 5000 ms after the write began: if write and
            // read-back took 1200 ms, delta is 3800 ms; if they took 6000 ms, delta is 0 and the
            // read is posted at once.
            val waitTimeMillis = 5000L
            val timeSinceWriteTimestamp = System.currentTimeMillis() - writeStartTimestamp
            val delta: Long

            if (timeSinceWriteTimestamp > waitTimeMillis) {
                LOG.debug("read back after write took $timeSinceWriteTimestamp ms. will not delay start of display loop")
                delta = 0
            } else {
                delta = waitTimeMillis - timeSinceWriteTimestamp
                LOG.debug("read back after write took $timeSinceWriteTimestamp ms. will delay start display loop for $delta ms.")
            }

            // Posted on the presenter's handler, so onDestroy drops it if still pending; its
            // result goes to updateCallback.
            handler.postDelayed({
                configurationUpdater.scheduleRead(
                        activity.initialConfiguration,
                        DevicePropertyFilter(matchesName),
                        getUpdateCallback(),
                        getCloudEventLoggingSettings())
            }, delta)
        }

        override fun onFailure(cause: Exception) {
            cancelUpdates()
            activity.handleError(cause)
        }
    }

    /**
     * Collects the output property names of every configure-section parameter and of the
     * commissioning-time parameter, adds the before-write properties and drops duplicates:
     * sections giving a and b, commissioning time t and before-write b yield a, b, t.
     */
    fun getConfiguredPropertyNames(midConfig: QuataDorConfiguration): List<String> =
        (midConfig.configureSections.flatMap { it.parameters } + listOf(midConfig.getCommissioningTime()))
            .flatMap { parameter -> parameter.outputDeviceProperties.map({ it.name }) }
            .plus(midConfig.beforeWriteOutputDeviceProperties)
            .distinct()

    private fun isConfiguredProperty(configuredPropertyNames: List<String>, property: DeviceProperty): Boolean = property.name in configuredPropertyNames

    override fun showReview() {
        activity.setUiProfile(getReviewProfile())
    }

    fun setReadBack(value: Boolean) {
        readBack = value
    }

    /**
     * Stores epoch seconds shifted by the default zone's raw offset, which leaves daylight saving
     * out: at 12:00:00 UTC with a raw offset of one hour, the value is the epoch seconds of
     * 13:00:00.
     */
    private fun writeCommissioningTime() {
        val calendar = Calendar.getInstance()
        val timeInMillis = calendar.timeInMillis
        val tz = TimeZone.getDefault()
        val offsetMillis = tz.rawOffset.toLong()
        val unixTime = (timeInMillis + offsetMillis) / 1000
        val propertyName = getDisplayPropertyName(model.activationConfiguration.getCommissioningTime())
        val config = activity.initialConfiguration
        config.setValue(propertyName, BigDecimal(unixTime), DirtyFlagMode.SET_DIRTY_FLAG_IF_CHANGED)
    }

    /**
     * Pushes the before-write values through the device session; any exception is logged as a
     * warning and swallowed, so resume still goes on to the read.
     */
    private fun writeDevicePropertyValues() {
        try {
            model.activationConfiguration.run {
                activity.configurationUi.deviceSession.writeValues(beforeWriteSetDeviceValues, beforeWriteOutputDeviceProperties)
            }
        } catch (e: Exception) {
            LOG.warn("Exception when setting devicePropertyValues programmatically.", e)
        }
    }

    /**
     * single() throws unless the parameter maps to exactly one output property, and
     * getDisplayPropertyName below follows the same rule.
     */
    private fun getActivateDevicePropertyName(): String =
        model.activationConfiguration.activateDevice.outputDeviceProperties.map({ it.name }).single()

    private fun getDisplayPropertyName(displayParameter: DisplayParameter): String = displayParameter.outputDeviceProperties.map({ it.name }).single()
}
