/*
 * Reads the device configuration as a command run by the task base class. execute disconnects the
 * communicator, reads with the ALL_PROPERTIES filter and the given or disabled event-logging
 * settings, passes the result to the pre-computer and returns it.
 */
package app.device.session

import app.task.AbstractTask as AbstractCommand
import app.device.config.CloudEventLoggingSettings
import app.device.config.DeviceCommunicator
import configuration.DeviceConfiguration2 as DeviceConfiguration
import configuration.JavaScriptPreComputer
import ch.evvarix.nfcapp.profile.DevicePropertyFilter
import com.google.common.util.concurrent.ListeningExecutorService
import java.util.concurrent.Executor

open class ConfigReadCommand(
    private val devComm: DeviceCommunicator,
    private val javaScriptPreComputer: JavaScriptPreComputer,
    commandExecutor: ListeningExecutorService,
    uiExecutor: Executor,
    backgroundExecutor: Executor
): AbstractCommand<CloudEventLoggingSettings?, DeviceConfiguration>(
    false,
    commandExecutor,
    uiExecutor,
    backgroundExecutor
) {
    override fun execute(eventLoggingSettingsOverride: CloudEventLoggingSettings?): DeviceConfiguration {
        devComm.disconnect()
        // A null input falls back to disabledSettings(), which is why the command's input type is
        // nullable.
        val settings = eventLoggingSettingsOverride ?: CloudEventLoggingSettings.disabledSettings()
        val result = devComm.readConfiguration(DevicePropertyFilter.ALL_PROPERTIES, settings)
        // The result goes through preCompute on the same thread as execute, before the caller
        // receives it.
        javaScriptPreComputer.preCompute(result)
        return result
    }
}
