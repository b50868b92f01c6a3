/*
 * Reads a new device for the current step; as an ActionState it cannot be left by going back.
 */
package commissioning.state

import app.dalrodor.commissioning.CommissioningController
import ch.evvarix.nfcapp.ui.activities.ActivityCapabilities

class ReadNewDeviceState(previousState: CommissioningState2) : ActionState(previousState, false, "PR_JR_QR_COMMISSIONING_READ_NEW_DEVICE") {
    override fun enter(controller: CommissioningController): ActivityCapabilities {
        controller.readNewDevice(step)
        return this
    }
}
