/*
 * A read command that reloads the device profiles before each read, then hands over to
 * ConfigReadCommand's read.
 */
package app.device.session

import app.device.config.CloudEventLoggingSettings
import app.device.config.DeviceCommunicator
import ch.evvarix.nfcapp.profile.DeviceProfileFactory
import com.google.common.util.concurrent.ListeningExecutorService
import configuration.DeviceConfiguration2
import configuration.JavaScriptPreComputer
import java.util.concurrent.Executor

class DeviceSessionController(
    private val deviceProfileFactory: DeviceProfileFactory,
    devComm: DeviceCommunicator,
    javaScriptPreComputer: JavaScriptPreComputer,
    commandExecutor: ListeningExecutorService,
    uiExecutor: Executor,
    backgroundExecutor: Executor
) : ConfigReadCommand(devComm, javaScriptPreComputer, commandExecutor, uiExecutor, backgroundExecutor) {

  /**
   * The profiles load on whichever thread runs the read. If loadProfiles throws, the read is
   * skipped.
   */
  override fun executeRead(eventLoggingSettingsOverride: CloudEventLoggingSettings?): DeviceConfiguration2 {
    // the device profiles are loaded before every read
    deviceProfileFactory.loadProfiles()
    // The override is passed on unchanged, including null.
    return super.executeRead(eventLoggingSettingsOverride)
  }
}
