/*
 * Defines the ownership workflow's screen states, each driving an OwnershipView. A state's enter
 * shows its view and returns itself, or returns another state when a precondition fails: a missing
 * network or a disabled cloud leads to NO_CONNECTION, and a missing login leads to INITIAL_LOG_IN.
 * Each exit hides what its enter showed, so every view is shown and hidden in pairs. The cloud
 * overview acts as the hub, since the warning and transfer states name it as next and a finished
 * login continues there.
 */
package ownership

import app.ownership.OwnershipView
import app.ui.configuration.ScreenState
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.ui.activities.ActivityCapabilities

internal enum class OwnershipWorkflowState : ScreenState<OwnershipView> {
    INITIAL_LOG_IN {
        override fun isStable(): Boolean = true
        override fun enter(controller: OwnershipView): ActivityCapabilities {
            // Both must hold. For example, with the network up but the cloud disabled, this still
            // goes to NO_CONNECTION, whose enter then picks the cloud-disabled text.
            return if (controller.hasNetworkConnection() && controller.isCloudEnabled()) {
                if (!controller.isLoggedIn()) {
                    // The login continues to the cloud overview; this state stays current meanwhile
                    controller.requestLogin(
                        OwnershipWorkflowState.SHOW_CLOUD_OVERVIEW,
                        R.string.device_owner_management_authorize_subtitle,
                    )
                    this
                } else {
                    // When already logged in, the login is skipped and the overview follows at
                    // once.
                    OwnershipWorkflowState.SHOW_CLOUD_OVERVIEW
                }
            } else {
                OwnershipWorkflowState.NO_CONNECTION
            }
        }

        // Nothing to undo here, because enter shows no view of its own.
        override fun exit(controller: OwnershipView, onExit: Boolean) {
        }

    },
    SHOW_CLOUD_OVERVIEW {
        override fun isStable(): Boolean = true

        override fun enter(controller: OwnershipView): ActivityCapabilities {
            controller.setCloudOverviewVisible(true)
            return this
        }

        override fun exit(controller: OwnershipView, onExit: Boolean) {
            // Hides the overview shown by enter whatever the value of onExit.
            controller.setCloudOverviewVisible(false)
        }
    },

    WARN_DEVICE_DATA_WILL_NOT_BE_ACCESSABLE {
        override fun isStable(): Boolean = true
        override fun enter(controller: OwnershipView): ActivityCapabilities {
            controller.setWarningViewVisible(true, R.string.device_owner_management_data_will_be_lost_warning)
            return this
        }
        override fun exit(controller: OwnershipView, onExit: Boolean) {
            controller.setWarningViewVisible(false)
        }

        override fun next(controller: OwnershipView): ScreenState<OwnershipView> {
            return OwnershipWorkflowState.SHOW_CLOUD_OVERVIEW
        }
    },

    DEVICE_TRANSFER_IN_PROGRESS {
        override fun isStable(): Boolean = true
        override fun enter(controller: OwnershipView): ActivityCapabilities {
            // The checks are repeated on entry in the order cloud, network, login. Any failure
            // returns another state before any transfer view is touched.
            if (!controller.isCloudEnabled() || !controller.hasNetworkConnection()) {
                return OwnershipWorkflowState.NO_CONNECTION
            }
            if (!controller.isLoggedIn()) {
                return OwnershipWorkflowState.INITIAL_LOG_IN
            }

            // Progress and message are shown together, and exit undoes both.
            controller.prepareTransferProgress()

            controller.setMessageViewVisible(
                true,
                message = R.string.device_owner_management_transfer_in_progress_message
            )
            return this
        }

        override fun exit(controller: OwnershipView, onExit: Boolean) {
            // OwnershipView's default release makes this same call.
            controller.hideTransferProgress()
            controller.setMessageViewVisible(false)
        }

        override fun next(controller: OwnershipView): ScreenState<OwnershipView> {
            return OwnershipWorkflowState.SHOW_CLOUD_OVERVIEW
        }
    },

    TRANSFER_HAS_BEEN_INITIATED_USER_NEEDS_TO_ACCEPT {
        override fun isStable(): Boolean = true
        override fun enter(controller: OwnershipView): ActivityCapabilities {
            // Unlike the other message states, this one passes HTML resolved through the view, and
            // passes title as false.
            controller.setMessageViewVisible(
                true,
                messageHtml = controller.getResourceString(R.string.device_owner_management_transfer_has_been_initiated_needs_acceptance_html),
                title = false
            )
            return this
        }
        override fun exit(controller: OwnershipView, onExit: Boolean) {
            controller.setMessageViewVisible(false)
        }
    },

    /**
     * This state alone is not stable; it is flagged as a rescan and as retryable instead.
     */
    RE_SCAN_DEVICE {
        override fun isRescan(): Boolean = true
        override fun isRetryable(): Boolean = true
        // prepare configures the scan with 40, and enter then restarts it. There is no exit
        // override, so leaving this state hides nothing.
        override fun prepare(controller: OwnershipView) {
            controller.configureScan(40)
        }
        override fun enter(controller: OwnershipView): ActivityCapabilities {
            controller.restartScan()
            return this
        }

    },

    OWNER_CHANGE_SUCCESSFUL {
        override fun isStable(): Boolean = true
        override fun enter(controller: OwnershipView): ActivityCapabilities {
            controller.setMessageViewVisible(
                true,
                message = R.string.device_owner_management_owner_change_successful_message_html
            )
            return this
        }
        override fun exit(controller: OwnershipView, onExit: Boolean) {
            controller.setMessageViewVisible(false)
        }
    },

    NO_CONNECTION {
        override fun isStable(): Boolean = true
        override fun enter(controller: OwnershipView): ActivityCapabilities {
            controller.setErrorViewVisible(
                true, if (controller.isCloudEnabled()) {
                    R.string.device_owner_management_no_connection_text
                } else {
                    R.string.error_cloud_disabled
                }
            )
            return this
        }

        override fun exit(controller: OwnershipView, onExit: Boolean) {
            controller.setErrorViewVisible(false)
        }
    };


}
