/*
 * Lists the error screens of the ownership workflow, and every one reports itself as both an error
 * and terminal. Three of them name the cloud overview as their next state.
 * CLAIMING_PROTECTION_ACTIVE and ERROR_CLOUD_UNDER_MAINTENANCE override no next, so they keep
 * whatever ScreenState supplies by default.
 */
package ownership

import app.ownership.OwnershipView
import app.ui.configuration.ScreenState

internal enum class OwnershipErrorState : ScreenState<OwnershipView> {
    CLAIMING_PROTECTION_ACTIVE {
        override fun isError(): Boolean = true
        override val isTerminal: Boolean get() = true
    },
    SPECIFIED_USER_DOES_NOT_EXIST {
        override fun isError(): Boolean = true
        override val isTerminal: Boolean get() = true
        // Leaving this error returns the user to the cloud overview rather than ending the
        // workflow.
        override fun next(controller: OwnershipView): ScreenState<OwnershipView> {
            return OwnershipWorkflowState.SHOW_CLOUD_OVERVIEW
        }
    },
    NEW_OWNER_MUST_BE_SPECIFIED {
        override fun isError(): Boolean = true
        override val isTerminal: Boolean get() = true
        override fun next(controller: OwnershipView): ScreenState<OwnershipView> {
            return OwnershipWorkflowState.SHOW_CLOUD_OVERVIEW
        }
    },
    ERROR_ON_DEVICE_TRANSFER {
        override fun isError(): Boolean = true
        override val isTerminal: Boolean get() = true
        override fun next(controller: OwnershipView): ScreenState<OwnershipView> {
            return OwnershipWorkflowState.SHOW_CLOUD_OVERVIEW
        }
    },
    ERROR_CLOUD_UNDER_MAINTENANCE {
        override fun isError(): Boolean = true
        override val isTerminal: Boolean get() = true
    };
}
