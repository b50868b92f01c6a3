/*
 * Each constant is one screen state of the MID activation; its enter starts one controller action
 * and returns itself, so the screen stays in that state. The INIT state instead returns a
 * permission state, handing control on. WRITING, MID_ACTIVATION_RUNNING, READ_RESULT and
 * READ_AGAIN report isInProgress; the two result states are stable, only OK is a success, and the
 * error state is marked isError.
 */
package quatador

import app.ui.configuration.ScreenState
import ch.evvarix.nfcapp.ui.activities.ActivityCapabilities
import controller.MidController

/**
 * The steps of the MID activation: check the permission, configure, review, write, wait for the
 * activation while polling, then read the result.
 */
enum class MidWorkflowEvent : ScreenState<MidController> {
    /** Starts with the permission check, which leads to the configuration. */
    MID_ACTIVATION_INIT {
        // Returns another state instead of itself, so entering INIT moves straight on to the
        // permission check.
        override fun enter(controller: MidController): ActivityCapabilities = MidPermissionState.MID_PERMISSION_UNKNOWN
    },
    /** The configuration while the permission check still runs: going on is not possible yet. */
    MID_ACTIVATION_CONFIGURATION_FORWARD_BUTTON_DISABLED {
        // Enters exactly as MID_ACTIVATION_CONFIGURATION does; the two differ only as distinct
        // states the screen can tell apart.
        override fun enter(controller: MidController): ActivityCapabilities {
            controller.showConfigureSections()
            return this
        }
    },
    MID_ACTIVATION_CONFIGURATION {
        override fun enter(controller: MidController): ActivityCapabilities {
            controller.showConfigureSections()
            return this
        }
    },
    MID_ACTIVATION_REVIEW {
        override fun enter(controller: MidController): ActivityCapabilities {
            controller.showReview()
            return this
        }
    },
    WRITING {
        override fun enter(controller: MidController): ActivityCapabilities {
            controller.onResumed()
            return this
        }

        override val isInProgress: Boolean
            get() = true
    },
    MID_ACTIVATION_RUNNING {
        override fun enter(controller: MidController): ActivityCapabilities {
            // Polling and the timer start together; exit cancels the updates whatever onExit says.
            controller.startPolling()
            controller.startTimer()
            return this
        }

        override fun exit(controller: MidController, onExit: Boolean) {
            controller.cancelUpdates()
        }

        override val isInProgress: Boolean
            get() = true
    },
    READ_RESULT {
        override fun enter(controller: MidController): ActivityCapabilities {
            controller.startActivation()
            return this
        }

        override val isInProgress: Boolean
            get() = true
    },
    MID_ACTIVATION_RESULT_OK {
        // Stable and a success, with no enter override.
        override fun isStable(): Boolean = true
        override fun isSuccess(): Boolean = true
    },
    MID_ACTIVATION_RESULT_NOK {
        // Stable but not a success.
        override fun isStable(): Boolean = true
    },
    READ_AGAIN {
        override fun enter(controller: MidController): ActivityCapabilities {
            controller.startReadConfiguration()
            return this
        }

        override val isInProgress: Boolean
            get() = true
    },
    ERROR_PARAMETER_NOT_WRITTEN {
        // BasePresenter.isValidState refuses any state marked as an error, so the flow cannot rest
        // here.
        override fun isError(): Boolean = true
    },
}
