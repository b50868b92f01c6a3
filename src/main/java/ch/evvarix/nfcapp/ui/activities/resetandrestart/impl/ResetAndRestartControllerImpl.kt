/*
 * Writes a reset or restart command to a device and tracks the restart that follows. startReset
 * first stores the command value from the UI profile into the activity's device configuration. It
 * then hands that configuration, with a filter built from it, to the cyclic updater for an
 * asynchronous write. The shared callback handles the outcome: success shows the idle message and
 * moves the activity to RESTART_IN_PROGRESS, which isRestarting recognizes, and failure goes to
 * the activity's error handling. Which command is written depends only on the activity's
 * restartAction.
 */
package ch.evvarix.nfcapp.ui.activities.resetandrestart.impl

import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler
import ch.evvarix.nfcapp.cloud.CloudAvailability
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory
import ch.evvarix.nfcapp.profile.DevicePropertyFilter
import ch.evvarix.nfcapp.ui.activities.ActivityCapabilities
import ch.evvarix.nfcapp.ui.activities.resetandrestart.ResetAndRestartActivity
import app.config.state.ConfigurationState
import dirtyflag.DirtyFlagMode
import controller.BaseResetController
import app.device.session.CyclicConfigUpdater
import configuration.DeviceConfiguration2 as DeviceConfiguration
import app.device.config.CloudEventLoggingSettings
import app.config.ConfigResetMode
import app.config.DeviceConfigController
import androidx.annotation.VisibleForTesting

class ResetAndRestartControllerImpl constructor(activity: ResetAndRestartActivity,
                                                networkStateListener: CloudAvailability,
                                                cloudConnector: CloudConnectorFactory,
                                                private val cyclicConfigurationUpdater: CyclicConfigUpdater,
                                                private val logEventHandler: AssistantEventLogEventHandler) :
    BaseResetController(activity, networkStateListener, cloudConnector), DeviceConfigController {

    private var writeEnabled: Boolean = false

    /**
     * True only for RESTART_IN_PROGRESS, the state the write callback sets after a successful
     * write.
     */
    override fun isRestarting(state: ActivityCapabilities): Boolean {
        return state == ConfigurationState.RESTART_IN_PROGRESS
    }

    override fun getAction(): ConfigResetMode = this.activity.restartAction
    override fun getEventLogHandler(): AssistantEventLogEventHandler = this.logEventHandler
    override val activity: ResetAndRestartActivity = activity

    override fun isWriteEnabled(): Boolean {
        return this.writeEnabled
    }

    override fun setWriteEnabled(writeEnabled: Boolean) {
        this.writeEnabled = writeEnabled
    }

    override fun setRebootWarningVisible(visible: Boolean) {
        activity.uiHandler.setWarningVisible(visible, R.string.reboot_device_warning_message)
    }

    override fun setRebootProgressVisible(visible: Boolean) {
        activity.uiHandler.setOverlayVisible(R.layout.reboot_in_progress, visible)
    }

    override fun setResetWarningVisible(visible: Boolean) {
        activity.uiHandler.setWarningVisible(visible, R.string.reset_configuration_warning_message_html)
    }

    /**
     * Precondition: the profile must hold a reset and restart configuration with a parameter for
     * the selected action, or the !! operators throw NullPointerException.
     */
    private fun writeResetConfiguration() {
        val resetAndRestartConfiguration = activity.fullUiProfile.resetAndRestartConfiguration

        val parameter = when(activity.restartAction) {
            ConfigResetMode.RESET -> resetAndRestartConfiguration!!.resetConfigurationParameter
            ConfigResetMode.RESTART -> resetAndRestartConfiguration!!.restartDeviceParameter
        }
        // Only the first output device property name gets the value; first() throws
        // NoSuchElementException if the parameter has none.
        val property = parameter!!.outputDeviceProperties.map { it.name }.first()
        // Uses the same when branches as above, so the parameter and the value always belong to
        // the same action.
        val action = when(activity.restartAction) {
            ConfigResetMode.RESET -> resetAndRestartConfiguration.resetConfigurationValue
            ConfigResetMode.RESTART -> resetAndRestartConfiguration.restartDeviceValue
        }

        // The value must be an Int, or the cast throws ClassCastException; it is stored as a
        // BigDecimal and flagged dirty only if it differs from the current value.
        activity.deviceConfiguration.setValue(property, (action as Int).toBigDecimal(), DirtyFlagMode.SET_DIRTY_FLAG_IF_CHANGED)
    }

    /**
     * For example, RESET yields "reset" and RESTART yields "restart".
     */
    override fun getActionName(): String {
        return getAction().name.lowercase()
    }

    override fun startReset() {
        // Runs before the filter is built, so the filter comes from a configuration that already
        // holds the command value.
        writeResetConfiguration()
        val deviceConfiguration = activity.deviceConfiguration
        val filter = DevicePropertyFilter.ofDeviceFilter(deviceConfiguration)
        // Returns without waiting, and the outcome arrives later through writeCallback; a null
        // filter throws at !! before any write starts.
        cyclicConfigurationUpdater.writeConfigurationAsync(deviceConfiguration, filter!!, writeCallback, CloudEventLoggingSettings.withContext(getEventLogContext()))
    }

    /**
     * One callback object shared by every write started from this controller.
     */
    private val writeCallback = object: CyclicConfigUpdater.CommandCallback {
        override fun onSuccess(updateConfiguration: DeviceConfiguration) {
            activity.showIdleMessage()
            activity.changeState(ConfigurationState.RESTART_IN_PROGRESS)
        }
        override fun onFailure(e: Exception) {
            activity.handleError(e)
        }
    }

    /**
     * Gives UI tests the callback so they can drive success or failure without a real device
     * write.
     */
    @VisibleForTesting
    fun getWriteCallbackForUiTest(): CyclicConfigUpdater.CommandCallback {
        return writeCallback
    }

}
