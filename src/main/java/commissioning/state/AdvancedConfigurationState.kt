/*
 * Screen for editing the advanced device configuration. It passes the controller both the initial
 * configuration and the edited copy, so the controller holds the edits while this state is active;
 * WriteState later reads editedConfiguration and uiProfile from it.
 */
package commissioning.state

import app.dalrodor.commissioning.CommissioningController
import configuration.DeviceConfiguration2
import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.evvarix.nfcapp.ui.activities.ActivityCapabilities

class AdvancedConfigurationState(
    private val initialConfiguration: DeviceConfiguration2,
    val editedConfiguration: DeviceConfiguration2,
    val uiProfile: UiProfile,
    previousState: BasicConfigurationState,
) : CommissioningState2(previousState, true, "PR_JR_QR_COMMISSIONING_ADVANCED_CONFIGURATION") {

    /**
     * Loading is switched on before the screen is shown, and exit switches it off again, so every
     * enter is matched by one exit.
     */
    override fun enter(controller: CommissioningController): ActivityCapabilities {
        controller.setLoading(true)
        controller.showAdvancedConfiguration(step, uiProfile, initialConfiguration, editedConfiguration)
        return this
    }

    override fun exit(controller: CommissioningController, onExit: Boolean) {
        controller.setLoading(false)
    }
}
