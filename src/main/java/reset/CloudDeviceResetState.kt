package reset

import app.ui.configuration.ScreenState
import ch.evvarix.nfcapp.ui.activities.ActivityCapabilities

/**
 * The states of the cloud device reset screen: a warning, the reset running, its outcome.
 */
enum class CloudDeviceResetState : ScreenState<CloudDeviceResetController> {
    /** Tells what the reset does; the user starts it from here. */
    CLOUD_DEVICE_RESET_WARNING {
        override fun isStable(): Boolean = true
    },
    /** Without a network the reset can't run, and the screen offers to try again. */
    CLOUD_DEVICE_RESET_IN_PROGRESS {
        override fun enter(controller: CloudDeviceResetController): ActivityCapabilities {
            if (!controller.hasNetworkConnection()) {
                return ERROR_NETWORK_UNAVAILABLE
            }
            controller.resetDevice()
            return this
        }

        override val isInProgress: Boolean
            get() = true
    },
    ERROR_NETWORK_UNAVAILABLE {
        override fun isStable(): Boolean = true
    },
    CLOUD_DEVICE_RESET_SUCCESSFUL {
        override fun isStable(): Boolean = true
        override fun isSuccess(): Boolean = true
    },
    ERROR_HAS_NO_ROLE {
        override fun isError(): Boolean = true
    },
    ERROR_CLOUD_UNDER_MAINTENANCE {
        override fun isError(): Boolean = true
    },
    ERROR_ON_RESET_DEVICE {
        override fun isError(): Boolean = true
    },
}
