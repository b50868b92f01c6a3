package app.config

import app.ui.configuration.DeviceController

/**
 * The controller of the reset-and-restart screen, as its states ([app.config.state.ConfigurationState]) use it.
 */
interface DeviceConfigController : DeviceController {
    /** Whether the device was powered when it was read. */
    val isPowered: Boolean

    /** Whether the screen resets the configuration or restarts the device. */
    val resetMode: ConfigResetMode

    /** Whether restarting loses data that the device has not stored yet. */
    fun hasDataToLose(): Boolean

    /** The same question as [hasDataToLose], asked by the screen before it starts. */
    fun isDataLossPossible(): Boolean

    /** Tells whether the user has edited values not written to the device yet. */
    fun setHasRelevantUnwrittenChanges(hasChanges: Boolean)

    fun setCancelEnabled(enabled: Boolean)

    fun setResetWarningVisible(visible: Boolean)

    fun setRestartWarningVisible(visible: Boolean)

    fun setRestartInProgress(inProgress: Boolean)

    /** Starts the progress shown while writing, expected to take [durationSeconds]. */
    fun setWriteProgress(durationSeconds: Int)

    /** Writes the reset or restart value to the device. */
    fun startWriting()
}
