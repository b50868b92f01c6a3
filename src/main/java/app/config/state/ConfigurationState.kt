/*
 * Defines the steps of a device configuration screen as enum states driven through a
 * DeviceConfigController. Each state's enter sets up the controller's UI and returns itself, or
 * returns MidErrorCode.ERROR_INITIAL_CONFIGURATION_NOT_POWERED when the device is not powered. The
 * exit methods undo the visibility flags that enter set. WRITING is the only state overriding
 * prepare, next, isBusy and isLocked: it sets write progress, starts writing, then routes by
 * resetMode to a warning or back to itself.
 */
package app.config.state

import app.config.ConfigResetMode
import app.config.DeviceConfigController
import app.mid.MidErrorCode
import app.ui.configuration.ScreenState
import ch.evvarix.nfcapp.ui.activities.ActivityCapabilities

internal enum class ConfigurationState : ScreenState<DeviceConfigController> {
    RESET_CONFIGURATION_WARNING {
        override fun enter(controller: DeviceConfigController): ActivityCapabilities {
            controller.setCancelEnabled(false)
            // Cancel is disabled before the power check, so it stays disabled even when the error
            // is returned.
            if (!controller.isPowered) {
                return MidErrorCode.ERROR_INITIAL_CONFIGURATION_NOT_POWERED
            }
            controller.setResetWarningVisible(true)
            return this
        }

        override fun exit(controller: DeviceConfigController, onExit: Boolean) {
            controller.setResetWarningVisible(false)
        }

        override val isWarningState: Boolean
            get() = true
    },
    WRITING {
        override fun prepare(controller: DeviceConfigController) {
            controller.setWriteProgress(6)
        }

        override fun enter(controller: DeviceConfigController): ActivityCapabilities = when {
            !controller.isPowered -> MidErrorCode.ERROR_INITIAL_CONFIGURATION_NOT_POWERED
            else -> {
                controller.startWriting()
                this
            }
        }

        // This when has no else, so it covers every ConfigResetMode value. RESET always leads to
        // the reset warning. RESTART leads to the lost-data warning only if hasDataToLose() is
        // true, and otherwise writes again.
        override fun next(controller: DeviceConfigController): ScreenState<DeviceConfigController> = when (controller.resetMode) {
            ConfigResetMode.RESET -> RESET_CONFIGURATION_WARNING
            ConfigResetMode.RESTART -> if (controller.hasDataToLose()) {
                RESTART_LOST_DATA_WARNING
            } else {
                WRITING
            }
        }

        override fun isBusy(): Boolean
            = true

        override val isLocked: Boolean
            get() = true
    },
    RESTART_LOST_DATA_WARNING {
        override fun enter(controller: DeviceConfigController): ActivityCapabilities {
            controller.setCancelEnabled(false)
            if (!controller.isPowered) {
                return MidErrorCode.ERROR_INITIAL_CONFIGURATION_NOT_POWERED
            }
            controller.setRestartWarningVisible(true)
            return this
        }

        override fun exit(controller: DeviceConfigController, onExit: Boolean) {
            controller.setRestartWarningVisible(false)
        }

        override val isWarningState: Boolean
            get() = true
    },
    RESTART_IN_PROGRESS {
        override fun enter(controller: DeviceConfigController): ActivityCapabilities {
            // Unlike the other states, this one makes no power check before showing progress.
            controller.setRestartInProgress(true)
            return this
        }

        override fun exit(controller: DeviceConfigController, onExit: Boolean) {
            controller.setRestartInProgress(false)
        }

        override val isWarningState: Boolean
            get() = true
    },
}
