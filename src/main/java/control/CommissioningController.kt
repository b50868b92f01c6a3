package control

import ch.evvarix.nfcapp.ui.activities.ActivityCapabilities

/** The commissioning controller as the commissioning screen uses it. */
interface CommissioningController : app.dalrodor.commissioning.CommissioningController {
    /** Whether the workflow is done in [state], so leaving it needs no confirmation. */
    fun isFinished(state: ActivityCapabilities): Boolean
}
