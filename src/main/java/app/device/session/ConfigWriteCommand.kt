/*
 * Writes a configuration's dirty properties to the device as a command run by the task base class,
 * and returns the configuration the device reports back. execute disconnects the communicator and
 * builds two filters: the write filter from the configuration's dirty properties, and the
 * read-back filter from createPropertyFilter. It then writes with the validator chosen at
 * construction, passes the returned configuration to the pre-computer and returns it. The
 * read-back filter depends on the read-back-all preference, and cloud event logging is always
 * passed as disabled settings.
 */
package app.device.session

import app.task.AbstractTask as AbstractCommand
import app.device.config.CloudEventLoggingSettings
import app.device.config.ConfigurationValidator
import app.device.config.DeviceCommunicator
import configuration.DeviceConfiguration2 as DeviceConfiguration
import configuration.JavaScriptPreComputer
import app.device.config.AppSettings as ApplicationPreferences
import ch.evvarix.nfcapp.profile.DevicePropertyFilter
import ch.ergon.android.util.Logger2 as Logger
import com.google.common.util.concurrent.ListeningExecutorService
import java.util.concurrent.Executor

class ConfigWriteCommand private constructor(
    private val supportedDeviceFilter: ConfigurationValidator,
    private val devComm: DeviceCommunicator,
    private val applicationPreferences: ApplicationPreferences,
    private val javaScriptPreComputer: JavaScriptPreComputer,
    commandExecutor: ListeningExecutorService,
    uiExecutor: Executor,
    backgroundExecutor: Executor
): AbstractCommand<DeviceConfiguration, DeviceConfiguration>(
    false,
    commandExecutor,
    uiExecutor,
    backgroundExecutor
) {
    /**
     * This is the only public constructor. It fixes the validator to
     * ConfigurationValidator.getDefault() and reorders the arguments to match the private
     * constructor.
     */
    constructor(
        devComm: DeviceCommunicator,
        applicationPreferences: ApplicationPreferences,
        commandExecutor: ListeningExecutorService,
        uiExecutor: Executor,
        backgroundExecutor: Executor,
        javaScriptPreComputer: JavaScriptPreComputer
    ):this(
        ConfigurationValidator.getDefault(),
        devComm,
        applicationPreferences,
        javaScriptPreComputer,
        commandExecutor,
        uiExecutor,
        backgroundExecutor
    )

    override fun execute(configToWrite: DeviceConfiguration): DeviceConfiguration {
        LOG.debug("execute config write")
        devComm.disconnect()

        // Only dirty properties are written. The preference-driven filter picks what is read back.
        val writeFilter = DevicePropertyFilter.Factory.getDirtyPropertyFilter(configToWrite)
        // Passing configToWrite means that, with read-back-all off, only the same dirty properties
        // that are written get read back.
        val readBackFilter = createPropertyFilter(configToWrite)
        val result = devComm.writeConfiguration(
            configToWrite,
            supportedDeviceFilter,
            writeFilter,
            readBackFilter,
            CloudEventLoggingSettings.disabledSettings()
        )
        javaScriptPreComputer.preCompute(result)
        return result
    }

    /**
     * The preference is read on every call, not cached. With read-back-all off and configuration
     * left null, the isDirty check falls back to true, so the filter accepts every on-device
     * property, the same as read-back-all.
     */
    fun createPropertyFilter(configuration: DeviceConfiguration? = null): DevicePropertyFilter {
        return if (applicationPreferences.isReadbackAllEnabled) {
            // read back every property stored on the device
            DevicePropertyFilter { property ->
                property.location.isOnDevice
            }
        } else {
            DevicePropertyFilter { property ->
                (configuration?.isDirty(property) ?: true) && property.location.isOnDevice
            }
        }
    }

    companion object {
        private val LOG = Logger.LogTag(ConfigWriteCommand::class.java)
    }

}
