package workflow

import app.ui.configuration.ScreenState
import ch.evvarix.nfcapp.model.ui.ConfigurableWorkflowStepConfiguration
import ch.evvarix.nfcapp.model.ui.ConfigurableWorkflowStepType
import ch.evvarix.nfcapp.ui.activities.ActivityCapabilities
import controller.ConfigurableWorkflowController

/**
 * One step of a configurable workflow: a page of settings, or writing them to the device. [next]
 * is the step that follows, null for the last one.
 */
class WorkflowStep(val configuration: ConfigurableWorkflowStepConfiguration) : ScreenState<ConfigurableWorkflowController> {

    var next: WorkflowStep? = null
        private set

    private val isWrite: Boolean
        get() = configuration.type == ConfigurableWorkflowStepType.WRITE

    override fun enter(controller: ConfigurableWorkflowController): ActivityCapabilities {
        if (isWrite) controller.write(this) else controller.showStep(this)
        return this
    }

    override fun isConfigurationState(): Boolean = !isWrite

    override fun isBusy(): Boolean = isWrite

    override fun next(controller: ConfigurableWorkflowController): ScreenState<ConfigurableWorkflowController> = next ?: this

    companion object {
        internal fun link(steps: List<WorkflowStep>) {
            steps.zipWithNext { step, following -> step.next = following }
        }
    }
}
