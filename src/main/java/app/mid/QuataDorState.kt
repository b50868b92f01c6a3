/*
 * Screen state for entering the MID flow that runs the same gate on enter and on refresh: the
 * cloud must be enabled, then the profile loaded, then the role is checked. Returning this keeps
 * the current state, which is then either showing a blocking error or waiting for authorization.
 */
package app.mid

import app.ui.configuration.ScreenState
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.ui.activities.ActivityCapabilities

interface QuataDorState : ScreenState<ZalveNixHost> {

    fun nextState() : ScreenState<*>
    fun fallbackState(): ActivityCapabilities

    override fun onEnter(controller: ZalveNixHost): ActivityCapabilities {
        return resolve(controller)
    }

    override fun onRefresh(controller: ZalveNixHost): ActivityCapabilities {
        return resolve(controller)
    }

    override fun isAllowed(): Boolean {
        return true
    }

    override fun onLeave(controller: ZalveNixHost, onExit: Boolean) {
        controller.updateScreen(visible = false)
    }

    override fun resolve(controller: ZalveNixHost): ActivityCapabilities {

        if (!controller.isCloudEnabled()) {
            showError(controller,R.string.error_cloud_disabled)
            return this
        }

        if(!controller.isProfileLoaded){
            controller.requestAuthorization(this, R.string.mid_report_screen_authorize_sub_title)
            return this
        }

        return when(controller.checkProfileRole(nextState())){
            MidRoleResult.YES -> nextState()
            MidRoleResult.NO -> MidErrorCode.ERROR_HAS_NO_ROLE
            MidRoleResult.YES_OR_PROBABLY_YES -> fallbackState()
            // UNKNOWN keeps this state with a blocking connect-to-internet error, so the next
            // refresh repeats the whole check.
            MidRoleResult.UNKNOWN -> {
                showError(controller, R.string.mid_connect_to_internet)
                this
            }
        }
    }

    /**
     * Disables and blocks the controller before showing the message, so the screen appears in its
     * error form.
     */
    fun showError(controller: ZalveNixHost,message: Int?){
        controller.setEnabled(false)
        controller.setBlocked(true)
        controller.updateScreen(true, message)
    }
}
