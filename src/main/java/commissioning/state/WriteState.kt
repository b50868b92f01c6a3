/*
 * Writes the configuration to the device. Which write is done depends on the screen the user came
 * from.
 */
package commissioning.state

import app.dalrodor.commissioning.CommissioningController
import ch.evvarix.nfcapp.ui.activities.ActivityCapabilities

class WriteState(previousState: CommissioningState2) : ActionState(previousState, false, "PR_JR_QR_COMMISSIONING_WRITE") {
    override fun enter(controller: CommissioningController): ActivityCapabilities {
        // A basic back target is a rebuilt copy that is still a BasicConfigurationState, so it
        // still matches here; an advanced target is the same object, so its profile and edits are
        // passed on. Any other state throws.
        when (previousState) {
            is BasicConfigurationState -> controller.writeBasic(step)
            is AdvancedConfigurationState ->
                controller.writeAdvanced(
                    step,
                    previousState.uiProfile,
                    previousState.editedConfiguration,
                )
            else -> throw IllegalStateException("Unexpected previous state: $previousState")
        }
        return this
    }
}
