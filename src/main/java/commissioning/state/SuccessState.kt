/*
 * Shows the success result for a step. When more steps follow, it shows a partial success message
 * instead of the final one.
 */
package commissioning.state

import app.dalrodor.commissioning.CommissioningController
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.ui.activities.ActivityCapabilities

class SuccessState(previousState: CommissioningState2) : CommissioningState2(previousState, false, "PR_JR_QR_COMMISSIONING_SUCCESS") {
    /**
     * Resolves to itself instead of the earlier screen.
     */
    override fun resolve(controller: CommissioningController) = this

    override fun enter(controller: CommissioningController): ActivityCapabilities {
        // A step whose nextStep() is null is the last one, so only then is the full success
        // message used.
        val message =
            if (step.nextStep() == null) {
                R.string.pr_jr_qr_commissioning_success_message
            } else {
                R.string.pr_jr_qr_commissioning_partial_success_message
            }
        controller.showResult(
            true,
            R.drawable.ic_success,
            message = message,
        )
        return this
    }

    override fun exit(controller: CommissioningController, onExit: Boolean) {
        // Leaving hides the result view again.
        controller.showResult(false)
    }
}
