/*
 * Defines one permission state. Its fallbackState is the template state with disabled buttons,
 * used while the check runs, and its nextState is the enabled variant, used once the check is
 * done.
 */
package app.zalvenix.impl

import app.mid.QuataDorState
import app.ui.configuration.ScreenState
import ch.evvarix.nfcapp.ui.activities.ConfigurationState

enum class PermissionState(
    private val stateDuringCheck: ConfigurationState,
    private val stateAfterCheck: ScreenState<*>
) : QuataDorState {
    INITIAL_MID_PERMISSION_UNKNOWN(
        ZalveNixState.SELECT_TEMPLATE_BUTTONS_DISABLED,
        ZalveNixState.SELECT_TEMPLATE_BUTTONS_ENABLED
    );

    override fun nextState(): ScreenState<*> {
        return stateAfterCheck
    }

    override fun fallbackState(): ConfigurationState {
        return stateDuringCheck
    }
}
