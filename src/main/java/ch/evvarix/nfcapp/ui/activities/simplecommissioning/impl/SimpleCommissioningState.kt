package ch.evvarix.nfcapp.ui.activities.simplecommissioning.impl

import app.ui.configuration.ScreenState
import ch.evvarix.nfcapp.ui.activities.ActivityCapabilities

/**
 * The pages of simple commissioning: the values are configured, reviewed, then written to each
 * device held to the phone in turn.
 */
enum class SimpleCommissioningState : ScreenState<SimpleCommissioningControllerImpl> {
    CONFIGURATION,
    REVIEW {
        override fun canGoBack(): Boolean = true

        override fun resolve(controller: SimpleCommissioningControllerImpl): ActivityCapabilities = CONFIGURATION
    },

    /** Checks the device held to the phone and writes the reviewed values to it. */
    WRITING {
        override fun enter(controller: SimpleCommissioningControllerImpl): ActivityCapabilities {
            controller.startWriting()
            return this
        }

        override fun isBusy(): Boolean = true

        override fun isConfigurationState(): Boolean = false

        override fun canGoBack(): Boolean = true

        override fun resolve(controller: SimpleCommissioningControllerImpl): ActivityCapabilities = REVIEW
    },
    SUCCESSFUL,

    /** The device held to the phone differs from the one configured in a property both must share. */
    ERROR_WRITING_TO_DIFFERENTLY_CONFIGURED_DEVICE {
        override fun isError(): Boolean = true

        override fun canGoBack(): Boolean = true

        override fun resolve(controller: SimpleCommissioningControllerImpl): ActivityCapabilities = REVIEW
    },
}
