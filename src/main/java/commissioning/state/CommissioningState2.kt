/*
 * Shared base for commissioning screens, holding the application name, the workflow step, the back
 * target and a log name that toString returns. A subclass built from an earlier state takes its
 * name and step through the secondary constructor.
 */
package commissioning.state

import app.dalrodor.commissioning.CommissioningController
import app.ui.configuration.ScreenState
import ch.evvarix.nfcapp.model.ui.CommissioningWorkflowStep
import ch.evvarix.nfcapp.model.ui.TranslatedString

abstract class CommissioningState2(
    previousState: ScreenState<CommissioningController>?,
    resetChangesOnNavigateBackToBasicState: Boolean,
    val applicationName: TranslatedString,
    val step: CommissioningWorkflowStep,
    private val logsearchName: String,
) : ScreenState<CommissioningController> {

    /**
     * A BasicConfigurationState back target is rebuilt with the same name and step, and the flag
     * sets whether its configuration resets on re-entry: AdvancedConfigurationState passes true,
     * while ReadNewDeviceState and WriteState pass false, which keeps the edits.
     */
    val previousState = if (previousState is BasicConfigurationState) {
        BasicConfigurationState(
            previousState.applicationName,
            previousState.step,
            resetChangesOnNavigateBackToBasicState,
        )
    } else {
        previousState
    }

    override fun canGoBack(): Boolean = true

    /**
     * Resolves to the back target, or to this state when there is none.
     */
    override fun resolve(controller: CommissioningController): ScreenState<CommissioningController> = previousState ?: this

    override fun toString(): String = logsearchName

    constructor(
        previousState: CommissioningState2,
        resetChangesOnNavigateBackToBasicState: Boolean,
        logsearchName: String,
    ) : this(previousState, resetChangesOnNavigateBackToBasicState, previousState.applicationName, previousState.step, logsearchName)
}
