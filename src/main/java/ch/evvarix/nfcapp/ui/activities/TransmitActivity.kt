/*
 * Writes a device configuration over NFC or a converter and shows progress and the outcome as
 * WriteState values. The configuration comes from the intent's "data" bundle in onCreate; a
 * connection or a resume with a connected device calls startWriteIfIdle. That call sets WRITING,
 * starts the write through ConfigWriteCommand and sizes the progress bar from a chunk count.
 * WriteCallback finishes the progress and maps the result to a success hook or an error state. The
 * pending write is kept as a future, so Back and onStop can cancel it.
 */
package ch.evvarix.nfcapp.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.model.config.ConfigurationIntents
import ch.evvarix.nfcapp.profile.DevicePropertyFilter
import ch.ergon.android.util.ExceptionUtils
import ch.ergon.android.util.Logger2
import com.google.common.util.concurrent.ListenableFuture
import app.device.config.DatapoolChunkCalculator
import app.device.config.DeviceConnection
import app.device.config.DeviceException
import app.device.config.DeviceException.ErrorHint
import app.device.config.DeviceException.MismatchException
import javax.inject.Inject
import configuration.DeviceConfiguration2
import configuration.DeviceVersion
import app.device.session.ConfigWriteCommand
import app.device.session.VibrationTask
import task.TaskResult
import task.TaskCallback

@Suppress("unchecked_cast")
open class TransmitActivity : NfcConverterActivity() {

    @Inject
    lateinit var writeConfigurationCommand: ConfigWriteCommand

    var configuration: DeviceConfiguration2? = null
        protected set

    /**
     * Set by startWriting. cancelPendingTransmission uses it to decide whether Back cancels the
     * write or leaves the screen.
     */
    private var pendingTransmission: ListenableFuture<TaskResult<DeviceConfiguration2>>? = null

    /**
     * Returns true only when a write exists and has not finished. For example, the first Back
     * press during a write cancels it, and a later press leaves the screen.
     */
    private fun cancelPendingTransmission(): Boolean {
        val transmission = pendingTransmission
        return if (transmission != null && !transmission.isDone) {
            transmission.cancel(true)
            true
        } else false
    }

    /**
     * Runs before every result is handled, so progress, overlay and converter work are closed
     * before the success or error handling.
     */
    private fun completeTransmission() {
        showProgressNearlyDone()
        hideOverlayMessage()
        stopConverterOperation()
    }

    private fun showProgressNearlyDone() {
        stateUi.finishProgress(0.9)
    }

    override fun onConnected(connection: DeviceConnection) {
        startWriteIfIdle()
    }

    protected open fun startWriting() {
        pendingTransmission = writeConfigurationCommand.write(
            configuration,
            WriteCallback()
        )
    }

    protected fun openConfigurationActivity(configuration: DeviceConfiguration2) {
        val intent = Intent(this, ConfigurationActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            putExtra("data", configuration.toBundle())
            putExtra(
                "ch.evvarix.nfcapp.ui.activities.TransmitActivity.callerBundle",
                this@TransmitActivity.getIntent().getBundleExtra("ch.evvarix.nfcapp.ui.activities.TransmitActivity.callerBundle")
            )

        }
        startActivity(intent)
        this.finish()
    }

    /**
     * Only with simulation on: the base debug menu is replaced by the transmit test entries, and
     * converter entries are added only when the converter is supported.
     */
    override fun onDebugMenuPrepared(menu: Menu) {
        if (prefs.isSimulationEnabled) {
            removeDebugMenu(menu)
            menuInflater.inflate(R.menu.dummy_transmit_menu, menu)
            if (prefs.isBluetoothConverterSupported) {
                menuInflater.inflate(R.menu.dummy_scan_menu_converter, menu)
            }
        }
    }

    /**
     * Returns whether the intent carried a "data" bundle; configuration is assigned only in that
     * case.
     */
    protected open fun loadConfigurationFromIntent(): Boolean {
        val configurationBundle =
            intent.extras?.getBundle("data")
        if (configurationBundle != null) {
            configuration =
                ConfigurationIntents.fromBundle(configurationBundle, this)
        }
        return configurationBundle != null
    }

    override fun onBackPressed() {
        if (!cancelPendingTransmission()) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // With no configuration, this goes to the scan screen and finishes. super.onCreate still
        // runs, because Android requires it even for a finishing activity.
        if (!loadConfigurationFromIntent()) {
            LOG.error("No configuration in intent present! Close configuration and go to scan activity.")
            startActivity(ScanActivity.createIntent())
            finish()
        }
        super.onCreate(savedInstanceState)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Items the base handler consumes never reach the test entries below.
        if (super.onOptionsItemSelected(item)) {
            return true
        }

        if (item.itemId == R.id.dummyMenu_showReady) {
            stateUi.setState(WriteState.READY)
        } else if (item.itemId == R.id.dummyMenu_showWriting) {
            stateUi.setState(WriteState.WRITING)
            showWriteProgress(configuration!!)
        } else if (item.itemId == R.id.dummyMenu_showWriteError) {
            stateUi.setState(WriteState.ERROR_WRITE_FAILED)
        } else if (item.itemId == R.id.dummyMenu_showWriteError_wrongPowerState) {
            stateUi.setState(WriteState.ERROR_WRITE_WRONG_POWER_STATE)
        } else if (item.itemId == R.id.dummyMenu_showWrongDevice) {
            // An empty serial is shown when there is no configuration or no serial number.
            val serialNumber: String = configuration?.getSerialNumber()
                ?.toShortString() ?: ""
            setStateText(WriteState.ERROR_WRONG_DEVICE, serialNumber)
            stateUi.setState(WriteState.ERROR_WRONG_DEVICE)
        } else if (item.itemId == R.id.dummyMenu_showReadBack) {
            onWriteSucceeded(configuration!!)
        } else if (item.itemId == R.id.dummyMenu_showConverterOff) {
            stateUi.setState(WriteState.CONVERTER_OFF)
        } else if (item.itemId == R.id.dummyMenu_showConverterPowerSaving) {
            stateUi.setState(WriteState.CONVERTER_POWER_SAVING)
        } else {
            // Unknown item ids are reported as not handled.
            return false
        }

        return true
    }

    override fun onResume() {
        super.onResume()
        // Checked in order: a connected device starts the write, an active but powered-off
        // converter shows CONVERTER_OFF, and power saving falls back to READY.
        if (deviceCommunicator.isConnected()) {
            startWriteIfIdle()
        } else if (isConverterActive && !bluetoothConverterManager.isPoweredOn()) {
            stateUi.setState(WriteState.CONVERTER_OFF)
        } else if (isPowerSavingActive()) {
            setConverterState(WriteState.READY)
        }
    }

    override fun onStop() {
        super.onStop()
        cancelPendingTransmission()
    }

    /**
     * Starts a fixed-length progress of 12 steps with the converter and 10 without.
     */
    protected fun showDefaultProgress() {
        stateUi.startProgress(
            if (isConverterActive) 12 else 10
        )
    }

    /**
     * The step count adds the profile properties that pass the device filter to those that pass
     * the command's property filter. A property that passes both is counted twice. For example, 20
     * properties with 3 passing the first filter and 15 the second give 18. That count, the header
     * and data versions, the chip type and the converter flag give the chunk count used as the
     * progress length.
     */
    protected fun showWriteProgress(configToWrite: DeviceConfiguration2) {
        val deviceFilterProperties =
            configToWrite.getDeviceProfile().properties.filter {
                DevicePropertyFilter.ofDeviceFilter(configToWrite).apply(it)
            }
        val deviceFilterSize = deviceFilterProperties.size
        val propertyFilter = writeConfigurationCommand.createPropertyFilter()
        val propertyFilterSize = configToWrite.getDeviceProfile().properties.filter(
            propertyFilter::apply
        ).size
        val propertyCount = deviceFilterSize + propertyFilterSize
        val deviceVersion = DeviceVersion(
            0, configToWrite.getDeviceProfile().headerVersion, configToWrite.getDeviceProfile().dataVersion
        )
        val metaData = configToWrite.getMetaData()
        // Missing meta data passes a null NFC chip type on to writeChunkCount.
        val nfcChipType = if ((metaData == null)) null else metaData.getNfcChipType()

        val writeChunkCount =
            DatapoolChunkCalculator.writeChunkCount(
                deviceVersion, nfcChipType,
                isConverterActive,
                propertyCount
            )

        stateUi.startProgress(
            writeChunkCount
        )
    }

    /**
     * A write starts only when none is running and none has succeeded yet. READY and every error
     * state allow a new attempt. State is set first, then the write starts, then progress is
     * sized; configuration must be non-null.
     */
    protected open fun startWriteIfIdle() {
        if (stateUi.currentState !== WriteState.WRITING &&
            stateUi.currentState !== WriteState.SUCCESS
        ) {
            stateUi.setState(WriteState.WRITING)
            startWriting()
            showWriteProgress(configuration!!)
        }
    }

    /**
     * A MismatchException anywhere in the cause chain takes priority and shows the wrong-device
     * state with the expected value. Otherwise a DeviceException hint picks the state, and any
     * other exception gives ERROR_WRITE_FAILED.
     */
    protected open fun onWriteFailed(exception: Exception) {
        LOG.logFormatted("Transmit failed (%s): %s", ExceptionUtils.describe(exception), exception.stackTraceToString())

        vibrateCommand.vibrate(VibrationTask.doublePulsePattern())

        val mismatchException = ExceptionUtils.findCause(exception, MismatchException::class.java)

        val state =
            if (mismatchException != null)
            {
                setStateText(
                    WriteState.ERROR_WRONG_DEVICE,
                    mismatchException.expected
                )
                WriteState.ERROR_WRONG_DEVICE
            }
            else if (exception is DeviceException)
            {
                when (exception.hint) {
                    ErrorHint.TURN_POWER_ON -> WriteState.ERROR_POWER_ON
                    ErrorHint.WRONG_DEVICE, ErrorHint.WRONG_DEVICE_TYPE ->
                    {
                        if (exception is MismatchException)
                        {
                            setStateText(
                                WriteState.ERROR_WRONG_DEVICE,
                                exception.expected
                            )
                        }
                        WriteState.ERROR_WRONG_DEVICE
                    }
                    ErrorHint.USE_NEW_DEVICE -> WriteState.ERROR_NOT_NEW_DEVICE
                    ErrorHint.PROFILE_MISMATCH -> WriteState.ERROR_PROFILE_MISMATCH
                    ErrorHint.UNSUPPORTED_TAG -> WriteState.ERROR_UNSUPPORTED_TAG
                    ErrorHint.WRONG_POWER_STATE -> WriteState.ERROR_WRONG_POWER_STATE
                    // The exception message, or an empty string, fills the arguments of the
                    // values-not-set state, but only if that state has a definition.
                    ErrorHint.NOT_ALL_VALUES_WRITTEN ->
                    {
                        val stateDefinition =
                            stateUi.getStateDefinition(WriteState.ERROR_VALUES_NOT_SET)
                        if (stateDefinition != null)
                        {
                            stateDefinition.setArgs(exception.message ?: "")
                        }
                        WriteState.ERROR_VALUES_NOT_SET
                    }
                    else -> WriteState.ERROR_WRITE_FAILED
                }
            }
            else {
                WriteState.ERROR_WRITE_FAILED
            }

        stateUi.setState(state)
    }

    /**
     * Reached when the write is cancelled; it closes progress the same way a result does, then
     * shows the generic write failure.
     */
    protected open fun onWriteError() {
        completeTransmission()
        stateUi.setState(WriteState.ERROR_WRITE_FAILED)
    }

    override val layoutResId: Int get() {
        return R.layout.message_dialog
    }

    /**
     * Empty hook that subclasses override to handle the configuration returned by a successful
     * write.
     */
    protected open fun onWriteSucceeded(configuration: DeviceConfiguration2) {

    }

    private inner class WriteCallback : TaskCallback<DeviceConfiguration2?> {
        override fun onCancelled() {
            onWriteError()
        }

        /**
         * A result with an exception goes to onWriteFailed; otherwise the returned configuration
         * is required to be non-null.
         */
        override fun onResult(result: TaskResult<DeviceConfiguration2?>) {
            completeTransmission()
            when {
                result.hasException() -> {
                    val cause = result.getException()
                    onWriteFailed(cause)
                }
                else -> {
                    val deviceConfiguration = result.getResultValue()
                    onWriteSucceeded(deviceConfiguration!!)
                }
            }
        }
    }

    companion object {
        private val LOG = Logger2.LogTag(
            TransmitActivity::class.java
        )

        @JvmStatic
        fun createIntent(): Intent {
            return Intent()
                .setAction("ch.evvarix.nfcapp.ACTION_TRANSMIT")
                .setPackage("ch.evvarix.vavap.app")
        }
    }

}
