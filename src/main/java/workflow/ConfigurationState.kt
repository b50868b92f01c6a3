package workflow

import app.ui.configuration.ScreenState
import controller.ConfigurableWorkflowController

/** The states of a configurable workflow besides its steps. */
enum class ConfigurationState : ScreenState<ConfigurableWorkflowController> {
    /** The workflow expects a powered device, and the device was read unpowered. */
    ERROR_INITIAL_CONFIGURATION_NOT_POWERED {
        override fun isError(): Boolean = true
    },
}
