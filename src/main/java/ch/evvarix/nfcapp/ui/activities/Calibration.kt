package ch.evvarix.nfcapp.ui.activities

import app.device.session.CyclicConfigUpdater
import ch.evvarix.nfcapp.model.ui.CalibrationConfiguration
import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.model.ui.Screen
import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.evvarix.nfcapp.profile.DeviceProfile
import ch.evvarix.nfcapp.profile.DevicePropertyFilter
import ch.ergon.android.util.Logger2
import configuration.DeviceConfiguration2
import dirtyflag.DirtyFlagMode
import java.math.BigDecimal
import java.util.concurrent.TimeUnit

/**
 * The calibration [CalibrationActivity] runs, as the calibration configuration of the device's UI
 * profile names it: the device's control is forced while the calibration runs ([prepare],
 * [start]), the start command starts it, the device is polled until its finished flag is set, and
 * [writeAndVerify] writes the calibrated parameters and sets the control back.
 */
class Calibration(private val cyclicConfigurationUpdater: CyclicConfigUpdater) {

    companion object {
        private val logger = Logger2.LogTag(Calibration::class.java)

        private const val POLL_INTERVAL_SECONDS = 1L
    }

    private lateinit var activity: ConfigurationWithMessageActivity
    private lateinit var calibrationConfiguration: CalibrationConfiguration

    /** What the cyclic update writes: the initial configuration with the control forced; null while nothing is forced. */
    private var forcedConfiguration: DeviceConfiguration2? = null

    /** The configuration last read from the device. */
    private var currentConfiguration: DeviceConfiguration2? = null

    /** The configuration the last [writeAndVerify] wrote, as read back: the calibrated parameters with it. */
    lateinit var configuration: DeviceConfiguration2
        private set

    private val calibrationParameters
        get() = with(calibrationConfiguration) {
            listOf(forceControlParameter, actualDpParameter, startParameter, finishedParameter) + calibratedParameters
        }

    private fun outputsOf(parameters: List<DisplayParameter>) = DevicePropertyFilter { property ->
        parameters.any { it.outputDeviceProperties.contains(property) }
    }

    private fun valueOf(parameter: DisplayParameter) =
        currentConfiguration?.getValue(parameter.inputDeviceProperties.first()) as BigDecimal?

    /**
     * Must be called before any other method. Returns the UI profile of the calibration's pages,
     * which show no parameters.
     */
    fun initialize(activity: ConfigurationWithMessageActivity, deviceProfile: DeviceProfile, fullUiProfile: UiProfile): UiProfile {
        this.activity = activity
        calibrationConfiguration = fullUiProfile.calibrationConfiguration!!
        return UiProfile.Builder(deviceProfile)
            .setStrings(fullUiProfile.strings)
            .addParameters(fullUiProfile.parameters)
            .addScreen(Screen.Builder().setLayout(Screen.ScreenLayout.CONFIGURATION).build())
            .build()
    }

    /** Forces the control: from now on each cycle of the cyclic update writes it. */
    fun prepare() {
        forcedConfiguration = activity.initialConfiguration.duplicate().apply {
            setValue(calibrationConfiguration.forceControlParameter.outputDeviceProperties.first(),
                calibrationConfiguration.forceControlValue, DirtyFlagMode.SET_DIRTY_FLAG_IF_CHANGED)
        }
    }

    /** Writes the start command, with the forced control. [prepare] must have run. */
    fun start() {
        val configuration = forcedConfiguration!!.duplicate().apply {
            setValue(calibrationConfiguration.startParameter.outputDeviceProperties.first(),
                calibrationConfiguration.startValue, DirtyFlagMode.SET_DIRTY_FLAG_IF_CHANGED)
        }
        val filter = outputsOf(listOf(calibrationConfiguration.forceControlParameter, calibrationConfiguration.startParameter))
        cyclicConfigurationUpdater.writeAndVerifyAsync(configuration, filter, filter, object : CyclicConfigUpdater.CommandCallback {
            override fun onSuccess(updateConfiguration: DeviceConfiguration2) {
                logger.debug("Calibration started.")
            }

            // A device that can't be reached fails the polling as well.
            override fun onFailure(e: Exception) {
                logger.error(e, "Calibration could not be started.")
            }
        })
    }

    fun setCurrentConfiguration(configuration: DeviceConfiguration2) {
        currentConfiguration = configuration
    }

    /** A device that reports no actual differential pressure counts as too low. */
    fun isActualDpTooLow(): Boolean {
        val actualDp = valueOf(calibrationConfiguration.actualDpParameter) ?: return true
        return actualDp < calibrationConfiguration.actualDpMinValue
    }

    fun isFinished(): Boolean =
        valueOf(calibrationConfiguration.finishedParameter)?.compareTo(calibrationConfiguration.finishedValue) == 0

    /** The seconds the calibration takes; through the converter it takes longer. */
    fun getProgress(isConverterConnected: Boolean): Int =
        if (isConverterConnected) calibrationConfiguration.converterCalibrationDurationSeconds
        else calibrationConfiguration.calibrationDurationSeconds

    fun getWriteProgress(): Int = calibrationConfiguration.writeDurationSeconds

    /** Forgets the forced control, so no later cyclic update forces it again. */
    fun resetState() {
        forcedConfiguration = null
    }

    /**
     * Writes the control as [configuration] has it and, with [writeCalibrated], the calibrated
     * parameters as the device last reported them, then reads them back.
     */
    fun writeAndVerify(configuration: DeviceConfiguration2, writeCalibrated: Boolean, callback: CyclicConfigUpdater.CommandCallback) {
        val parameters = listOf(calibrationConfiguration.forceControlParameter) +
            if (writeCalibrated) calibrationConfiguration.calibratedParameters else emptyList()
        val toWrite = configuration.duplicate()
        if (writeCalibrated) {
            calibrationConfiguration.calibratedParameters.flatMap { it.outputDeviceProperties }.forEach { property ->
                currentConfiguration?.getValue(property)?.let { toWrite.setValue(property, it, DirtyFlagMode.SET_DIRTY_FLAG_IF_CHANGED) }
            }
        }
        val filter = outputsOf(parameters)
        cyclicConfigurationUpdater.writeAndVerifyAsync(toWrite, filter, filter, object : CyclicConfigUpdater.CommandCallback {
            override fun onSuccess(updateConfiguration: DeviceConfiguration2) {
                this@Calibration.configuration = updateConfiguration
                callback.onSuccess(updateConfiguration)
            }

            override fun onFailure(e: Exception) {
                callback.onFailure(e)
            }
        })
    }

    /**
     * Polls the calibration's parameters; while the control is forced each cycle writes it first.
     *
     * @throws IllegalArgumentException if the poll interval is not positive
     */
    fun startCyclicUpdate(callback: CyclicConfigUpdater.CommandCallback) {
        val forced = forcedConfiguration
        cyclicConfigurationUpdater.startCyclicUpdate(
            configuration = forced ?: activity.initialConfiguration,
            readFilter = DevicePropertyFilter { property -> calibrationParameters.any { it.inputDeviceProperties.contains(property) } },
            writeFilter = outputsOf(listOf(calibrationConfiguration.forceControlParameter)),
            writeFrequency = if (forced != null) 1 else 0,
            scheduleMode = CyclicConfigUpdater.ScheduleMode.WITH_FIXED_DELAY,
            delayOrPeriod = POLL_INTERVAL_SECONDS,
            timeUnit = TimeUnit.SECONDS,
            callback = callback,
        )
    }

    fun stopCyclicUpdate() {
        cyclicConfigurationUpdater.stopCyclicUpdate()
    }
}
