/*
 * Runs device reads and writes as tasks on a scheduled executor and hands each outcome to a
 * CommandCallback by posting to a UI-thread Handler, so callbacks never run on the executor
 * thread. Cyclic updates keep their filters, write frequency, cycle counter and one
 * ScheduledFuture in fields. Each tick builds a simulated configuration, writes and reads back, or
 * only reads, and posts its result only while the future is still set. stopCyclicUpdate clears
 * that future under the same lock. One-shot reads and writes are each a single executor task, and
 * simulated configurations skip the device entirely.
 */
package app.device.session

import android.annotation.SuppressLint
import android.os.Handler
import app.device.config.CloudEventLoggingSettings
import app.device.config.ConfigurationValidator
import app.device.config.DeviceCommunicator
import app.device.config.RestrictedDeviceSet
import configuration.DeviceConfiguration2 as DeviceConfiguration
import ch.evvarix.nfcapp.model.config.ConfigurationFactory
import ch.evvarix.nfcapp.profile.DevicePropertyFilter
import ch.ergon.android.util.Logger2 as Logger
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * One instance runs at most one cyclic job; scheduling again stops the previous job first.
 */
class CyclicConfigUpdater(
    private val devComm: DeviceCommunicator,
    private val uiThreadHandler: Handler,
    private val cmdExecutorService: ScheduledExecutorService,
    private val configFactory: ConfigurationFactory
) {

    /**
     * The callback interface for asynchronously called methods. "Success" and "failure caused by an
     * exception" are the two possible results of asynchronous method calls.
     */
    interface CommandCallback {
        /**
         * Handles successful method execution, receiving the result parameter.
         *
         * @param updateConfiguration the result from the method call.
         */
        fun onSuccess(updateConfiguration: DeviceConfiguration)

        /**
         * Handles execution failing on an exception.
         *
         * @param e the exception thrown during asynchronous method execution.
         */
        fun onFailure(e: Exception)
    }

    /**
     * Set by scheduleCyclicUpdate and read only by the cyclic path (runCyclicUpdate and
     * createSimulatedConfig). Reading them before the first schedule call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var readFilter: DevicePropertyFilter
    private lateinit var writeFilter: DevicePropertyFilter
    /**
     * A value of 0 turns cyclic writing off; a value N > 0 writes on the counted ticks 0, N, 2N
     * and so on.
     */
    private var writeFrequency = 0
    /**
     * Reset to 0 on each schedule call, so the first non-simulated tick writes whenever
     * writeFrequency is non-zero.
     */
    private var cycleCount = 0

    /**
     * Non-null while a cyclic job is scheduled. Ticks check it under the instance lock before
     * posting a result.
     */
    @Volatile
    private var updateFuture: ScheduledFuture<*>? = null

    /**
     * These map to the two ScheduledExecutorService methods. WITH_FIXED_DELAY waits delayOrPeriod
     * after each tick ends. AT_FIXED_RATE spaces tick starts by delayOrPeriod, and a slow tick
     * pushes the next one back instead of overlapping it.
     */
    enum class ScheduleMode {
        WITH_FIXED_DELAY, AT_FIXED_RATE
    }

    /**
     * Same as scheduleCyclicUpdate, with the default cloud event logging settings.
     */
    @SuppressLint("DiscouragedApi")
    fun startCyclicUpdate(
        configuration: DeviceConfiguration,
        readFilter: DevicePropertyFilter,
        writeFilter: DevicePropertyFilter,
        writeFrequency: Int,
        scheduleMode: ScheduleMode,
        delayOrPeriod: Long,
        timeUnit: TimeUnit,
        callback: CommandCallback
    ) {
        scheduleCyclicUpdate(
            configuration,
            readFilter,
            writeFilter,
            writeFrequency,
            scheduleMode,
            delayOrPeriod,
            timeUnit,
            callback
        )
    }

    /**
     * Stores the filters and frequency, resets the counter, stops any running job and schedules
     * runCyclicUpdate. The initial delay is 0, so the first tick runs as soon as the executor has
     * a free thread.
     */
    @SuppressLint("DiscouragedApi")
    fun scheduleCyclicUpdate(
        configuration: DeviceConfiguration,
        readFilter: DevicePropertyFilter,
        writeFilter: DevicePropertyFilter,
        writeFrequency: Int,
        scheduleMode: ScheduleMode,
        delayOrPeriod: Long,
        timeUnit: TimeUnit,
        callback: CommandCallback,
        cloudEventLoggingSettings: CloudEventLoggingSettings = CloudEventLoggingSettings.getDefaultSettings()
    ) {
        this.readFilter = readFilter
        this.writeFilter = writeFilter
        this.writeFrequency = writeFrequency
        val initialDelay: Long = 0
        // A zero or negative period throws IllegalArgumentException here. The three fields above
        // are already overwritten by then, but no running job has been touched yet.
        require(delayOrPeriod > 0) { "CyclicUpdate Period must be bigger than 0. " }

        cycleCount = 0

        // cancel(false) inside stopCyclicUpdate does not interrupt a tick in progress. That tick's
        // result is then dropped because updateFuture is null when it checks, and the new future
        // is assigned afterwards.
        updateFuture?.let { future ->
            LOG.warn("CyclicConfigurationUpdater has already been started. Force-stopping running update job.")
            stopCyclicUpdate()
        }

        if (scheduleMode == ScheduleMode.WITH_FIXED_DELAY) {
            this.updateFuture = cmdExecutorService.scheduleWithFixedDelay(
                { runCyclicUpdate(configuration, callback, cloudEventLoggingSettings) },
                initialDelay,
                delayOrPeriod,
                timeUnit
            )
            LOG.debug("Scheduled with fixed delay (initialDelay: %s, delay:  %s, timeUnit: %s)", initialDelay, delayOrPeriod, timeUnit)

        } else {
            this.updateFuture = cmdExecutorService.scheduleAtFixedRate(
                { runCyclicUpdate(configuration, callback, cloudEventLoggingSettings) },
                initialDelay,
                delayOrPeriod,
                timeUnit
            )
            LOG.debug("Scheduled at fixed rate (initialDelay: %s, period:  %s, timeUnit: %s)", initialDelay, delayOrPeriod, timeUnit)
        }
    }

    /**
     * Runs one tick on an executor thread. Catching Exception keeps the job alive, because a
     * ScheduledExecutorService stops rescheduling a periodic task once it throws.
     */
    private fun runCyclicUpdate(
        configuration: DeviceConfiguration,
        callback: CommandCallback,
        cloudEventLoggingSettings: CloudEventLoggingSettings
    ) {
        LOG.debug("Cyclic reading...")
        try {
            val updateConfiguration: DeviceConfiguration
            // The simulated branch comes first, so simulated ticks never advance cycleCount and
            // never touch the device.
            if (configuration.isSimulated) {
                LOG.debug("Reading simulated Data...")
                updateConfiguration = createSimulatedConfig(configuration)
            } else if (writeFrequency != 0 && cycleCount++ % writeFrequency == 0) {
                // every writeFrequency-th cycle writes before reading back
                LOG.debug("Writing and reading back...")
                // cycleCount is post-incremented only when writeFrequency is non-zero. With
                // writeFrequency 3, successive ticks test 0, 1, 2, 3 and write on 0 and 3, only
                // reading on 1 and 2. Writes here always use ConfigurationValidator.getDefault().
                updateConfiguration = devComm.writeConfiguration(
                    configuration,
                    ConfigurationValidator.getDefault(),
                    writeFilter,
                    readFilter,
                    cloudEventLoggingSettings
                )
            } else {
                LOG.debug("Reading...")
                updateConfiguration = devComm.readConfiguration(readFilter, cloudEventLoggingSettings)
            }

            // stopCyclicUpdate sets updateFuture to null under the same lock, so no tick posts
            // after it returns. Results already posted before the stop can still reach the
            // callback.
            synchronized(this) {
                if (updateFuture != null) {
                    uiThreadHandler.post { notifySuccess(callback, updateConfiguration) }
                }
            }

            LOG.debug("Successfully updated.")

        } catch (e: Exception) {
            // The message embeds the exception's toString and is logged only at debug level; the
            // exception itself goes to onFailure.
            val msg = String.format("Update failure (%s)", e)
            LOG.debug(msg)
            synchronized(this) {
                if (updateFuture != null) {
                    uiThreadHandler.post { notifyFailure(callback, e) }
                }
            }
        }
    }

    /**
     * Every notify helper only forwards to the callback. Each one is called from a Handler.post
     * lambda, so the callback runs on the Handler's looper thread.
     */
    private fun notifySuccess(callback: CommandCallback, updateConfiguration: DeviceConfiguration) {
        callback.onSuccess(updateConfiguration)
    }

    private fun notifyFailure(callback: CommandCallback, e: Exception) {
        callback.onFailure(e)
    }

    /**
     * With no job running, this just sets updateFuture to null again. A cancelled future is never
     * reused; scheduling again creates a new one.
     */
    fun stopCyclicUpdate() {
        synchronized(this) {
            updateFuture?.let { future ->
                future.cancel(false)
                LOG.debug("Stopped.")
            }
            updateFuture = null
        }
    }

    /**
     * isSimulated alone picks the path. When it is false, simulatedConfiguration is ignored and
     * the device is read with readFilter.
     */
    fun readSimulated(
        simulatedConfiguration: DeviceConfiguration,
        readFilter: DevicePropertyFilter,
        callback: CommandCallback,
        isSimulated: Boolean,
        cloudEventLoggingSettings: CloudEventLoggingSettings = CloudEventLoggingSettings.getDefaultSettings(),
        restrictedDeviceSet: RestrictedDeviceSet? = null
    ) {
        scheduleRead(
            SimulatedConfigSupplier(simulatedConfiguration),
            readFilter,
            callback,
            isSimulated,
            cloudEventLoggingSettings,
            restrictedDeviceSet
        )
    }

    /**
     * UnsimulatedConfigSupplier goes with isSimulated false, so runRead never invokes it.
     */
    fun readConfigurationAsync(
        readFilter: DevicePropertyFilter,
        callback: CommandCallback,
        cloudEventLoggingSettings: CloudEventLoggingSettings = CloudEventLoggingSettings.getDefaultSettings(),
        restrictedDeviceSet: RestrictedDeviceSet? = null
    ) {
        scheduleRead(
            UnsimulatedConfigSupplier,
            readFilter,
            callback,
            false,
            cloudEventLoggingSettings,
            restrictedDeviceSet
        )
    }

    /**
     * Submits a single one-off task to the same executor that runs the cyclic ticks.
     */
    private fun scheduleRead(
        getSimulatedConfiguration: () -> DeviceConfiguration,
        readFilter: DevicePropertyFilter,
        callback: CommandCallback,
        isSimulated: Boolean,
        cloudEventLoggingSettings: CloudEventLoggingSettings,
        restrictedDeviceSet: RestrictedDeviceSet?
    ) {
        cmdExecutorService.execute {
            runRead(
                isSimulated,
                readFilter,
                cloudEventLoggingSettings,
                restrictedDeviceSet,
                callback,
                getSimulatedConfiguration
            )
        }
    }

    /**
     * On the simulated path, readFilter, cloudEventLoggingSettings and restrictedDeviceSet are
     * unused.
     */
    private fun runRead(
        isSimulated: Boolean,
        readFilter: DevicePropertyFilter,
        cloudEventLoggingSettings: CloudEventLoggingSettings,
        restrictedDeviceSet: RestrictedDeviceSet?,
        callback: CommandCallback,
        getSimulatedConfiguration: () -> DeviceConfiguration
    ) {
        try {
            if (!isSimulated) {
                val readConfiguration = devComm.readConfiguration(
                    readFilter,
                    cloudEventLoggingSettings,
                    restrictedDeviceSet
                )
                uiThreadHandler.post { notifyReadSuccess(callback, readConfiguration) }
            } else {
                // The supplier is invoked later on the Handler thread, outside this try, so
                // anything it throws never reaches onFailure.
                uiThreadHandler.post { notifySimulatedRead(callback, getSimulatedConfiguration) }
            }
        } catch (e: Exception) {
            uiThreadHandler.post { notifyReadError(callback, e) }
        }
    }

    private fun notifyReadSuccess(callback: CommandCallback, readConfiguration: DeviceConfiguration) {
        callback.onSuccess(readConfiguration)
    }

    private fun notifySimulatedRead(callback: CommandCallback, getSimulatedConfiguration: () -> DeviceConfiguration) {
        callback.onSuccess(getSimulatedConfiguration())
    }

    private fun notifyReadError(callback: CommandCallback, e: Exception) {
        callback.onFailure(e)
    }

    /**
     * Builds a new configuration from the example's profile, its required types and the readFilter
     * field stored by the last scheduleCyclicUpdate call, not from the example's values.
     */
    private fun createSimulatedConfig(exampleConfig: DeviceConfiguration): DeviceConfiguration {
        val requiredTypes = ConfigurationFactory.requiredTypes(exampleConfig)
        val deviceProfileForConfig = exampleConfig.profile
        return configFactory.createConfig(
            deviceProfileForConfig, readFilter, requiredTypes
        )
    }

    /**
     * Delegates with the default cloud event logging settings and the default validator.
     */
    fun writeConfiguration(configuration: DeviceConfiguration, propertyFilter: DevicePropertyFilter, callback: CommandCallback) {
        writeConfigurationAsync(configuration, propertyFilter, callback)
    }

    /**
     * Uses devComm.writeConfiguration with separate write and read-back filters.
     * writeConfigurationAsync instead calls devComm.writeAndVerify with a single filter.
     */
    fun writeAndVerifyAsync(
        writeConfiguration: DeviceConfiguration,
        writeFilter: DevicePropertyFilter,
        readFilter: DevicePropertyFilter,
        callback: CommandCallback,
        cloudEventLoggingSettings: CloudEventLoggingSettings = CloudEventLoggingSettings.getDefaultSettings(),
        supportedDeviceFilter: ConfigurationValidator = ConfigurationValidator.getDefault()
    ) {
        cmdExecutorService.execute {
            writeAndReadBack(
                writeConfiguration,
                supportedDeviceFilter,
                writeFilter,
                readFilter,
                cloudEventLoggingSettings,
                callback
            )
        }
    }

    private fun writeAndReadBack(
        writeConfiguration: DeviceConfiguration,
        supportedDeviceFilter: ConfigurationValidator,
        writeFilter: DevicePropertyFilter,
        readFilter: DevicePropertyFilter,
        cloudEventLoggingSettings: CloudEventLoggingSettings,
        callback: CommandCallback
    ) {
        try {
            val readBackConfiguration: DeviceConfiguration
            // Simulated configurations are not written; the callback receives the same
            // configuration object that was passed in.
            if (!writeConfiguration.isSimulated) {
                readBackConfiguration = devComm.writeConfiguration(
                    writeConfiguration,
                    supportedDeviceFilter,
                    writeFilter,
                    readFilter,
                    cloudEventLoggingSettings
                )
                uiThreadHandler.post { notifyReadBack(callback, readBackConfiguration) }
            } else {
                uiThreadHandler.post { notifyWriteSuccess(callback, writeConfiguration) }
            }
        } catch (e: Exception) {
            uiThreadHandler.post { notifyWriteError(callback, e) }
        }
    }

    private fun notifyReadBack(callback: CommandCallback, readBackConfiguration: DeviceConfiguration) {
        callback.onSuccess(readBackConfiguration)
    }

    private fun notifyWriteSuccess(callback: CommandCallback, writeConfiguration: DeviceConfiguration) {
        callback.onSuccess(writeConfiguration)
    }

    private fun notifyWriteError(callback: CommandCallback, e: Exception) {
        callback.onFailure(e)
    }

    /**
     * Writes one configuration on the executor and reports back on the Handler thread, with the
     * same simulated short-cut as writeAndReadBack.
     */
    fun writeConfigurationAsync(
        configuration: DeviceConfiguration,
        propertyFilter: DevicePropertyFilter,
        callback: CommandCallback,
        cloudEventLoggingSettings: CloudEventLoggingSettings = CloudEventLoggingSettings.getDefaultSettings(),
        supportedDeviceFilter: ConfigurationValidator = ConfigurationValidator.getDefault()
    ) {
        cmdExecutorService.execute {
            runWriteConfiguration(
                configuration,
                supportedDeviceFilter,
                propertyFilter,
                cloudEventLoggingSettings,
                callback
            )
        }
    }

    private fun runWriteConfiguration(
        configuration: DeviceConfiguration,
        supportedDeviceFilter: ConfigurationValidator,
        propertyFilter: DevicePropertyFilter,
        cloudEventLoggingSettings: CloudEventLoggingSettings,
        callback: CommandCallback
    ) {
        try {
            // For simulated input, the device is skipped and onSuccess receives the input
            // configuration unchanged.
            if (!configuration.isSimulated) {
                val writeConfiguration =
                    devComm.writeAndVerify(configuration, supportedDeviceFilter, propertyFilter, cloudEventLoggingSettings)

                uiThreadHandler.post { notifyWriteReadBack(callback, writeConfiguration) }

            } else {
                uiThreadHandler.post { notifyConfigSuccess(callback, configuration) }
            }
        } catch (e: Exception) {
            uiThreadHandler.post { notifyConfigError(callback, e) }
        }
    }

    private fun notifyWriteReadBack(callback: CommandCallback, writeConfiguration: DeviceConfiguration) {
        callback.onSuccess(writeConfiguration)
    }

    private fun notifyConfigSuccess(callback: CommandCallback, configuration: DeviceConfiguration) {
        callback.onSuccess(configuration)
    }

    private fun notifyConfigError(callback: CommandCallback, e: Exception) {
        callback.onFailure(e)
    }

    /**
     * Passed only together with isSimulated false, where runRead never calls it; calling it throws
     * IllegalStateException.
     */
    private object UnsimulatedConfigSupplier : () -> DeviceConfiguration {
        override fun invoke(): DeviceConfiguration = throw IllegalStateException("Not simulated - should never be called")
    }

    /**
     * Returns the same configuration instance on every call, without copying it.
     */
    private class SimulatedConfigSupplier(
        private val config: DeviceConfiguration
    ) : () -> DeviceConfiguration {
        override fun invoke(): DeviceConfiguration = config
    }

    companion object {
        private val LOG = Logger.LogTag(CyclicConfigUpdater::class.java)
    }
}
