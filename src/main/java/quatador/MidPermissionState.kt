package quatador

import ch.evvarix.nfcapp.ui.activities.ActivityCapabilities
import app.ui.configuration.ScreenState
import app.mid.QuataDorState

/**
 * MID permission states, each pairing the state shown during the check with the state that follows it.
 */
enum class MidPermissionState private constructor(
    private val stateDuringCheck: ActivityCapabilities,
    private val stateAfterCheck: ScreenState<*>) : QuataDorState {

    /**
     * While the check runs, the configuration forward button stays disabled; afterwards the normal
     * configuration state follows.
     */
    MID_PERMISSION_UNKNOWN(MidWorkflowEvent.MID_ACTIVATION_CONFIGURATION_FORWARD_BUTTON_DISABLED,
            MidWorkflowEvent.MID_ACTIVATION_CONFIGURATION);

    override fun nextState(): ScreenState<*> = stateAfterCheck
    override fun fallbackState(): ActivityCapabilities = stateDuringCheck
}
