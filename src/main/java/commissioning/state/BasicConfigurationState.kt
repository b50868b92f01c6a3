/*
 * Screen for the basic configuration of one workflow step. Its back target and its reset behaviour
 * are fixed when it is built; enter asks the controller to show the screen and says whether to
 * reset the configuration first.
 */
package commissioning.state

import app.dalrodor.commissioning.CommissioningController
import ch.evvarix.nfcapp.model.ui.CommissioningWorkflowStep
import ch.evvarix.nfcapp.model.ui.TranslatedString
import ch.evvarix.nfcapp.ui.activities.ActivityCapabilities

class BasicConfigurationState(
    applicationName: TranslatedString,
    step: CommissioningWorkflowStep,
    private val resetConfigurationOnEnter: Boolean = true,
) : CommissioningState2(
    initialStateFor(step),
    true,
    applicationName,
    step,
    "PR_JR_QR_COMMISSIONING_BASIC_CONFIGURATION",
) {

    override fun enter(controller: CommissioningController): ActivityCapabilities {
        controller.setLoading(true)
        controller.showBasicConfiguration(step, resetConfigurationOnEnter)
        return this
    }

    override fun exit(controller: CommissioningController, onExit: Boolean) {
        controller.setLoading(false)
    }

    companion object {
        /**
         * Only the first step can go back to application selection: step 0 yields the shared empty
         * SelectApplicationState, any later step yields null, so resolve falls back to the state
         * itself.
         */
        fun initialStateFor(step: CommissioningWorkflowStep): SelectApplicationState? = if (step.step == 0) {
            SelectApplicationState.empty
        } else {
            null
        }
    }
}
