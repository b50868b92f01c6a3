/*
 * Base for states that run a device action: going back is disabled, a back press only shows
 * progress instead of navigating, and the state reports itself as blocking.
 */
package commissioning.state

import app.dalrodor.commissioning.CommissioningController

abstract class ActionState(
    previousState: CommissioningState2,
    resetChangesOnNavigateBackToBasicState: Boolean,
    logsearchName: String,
) : CommissioningState2(previousState, resetChangesOnNavigateBackToBasicState, logsearchName) {

    override fun canGoBack(): Boolean = false

    override fun isActionState(): Boolean = true

    override fun onBackPressed(controller: CommissioningController) {
        controller.showProgress()
    }

    override val isBlocking: Boolean get() = true
}
