package workflow

import ch.evvarix.nfcapp.model.ui.ConfigurableWorkflowStepConfiguration

/** Builds the steps of a configurable workflow, each leading to the one configured after it. */
object WorkflowSteps {
    fun create(configurations: List<ConfigurableWorkflowStepConfiguration>): List<WorkflowStep> =
        configurations.map { WorkflowStep(it) }.also { WorkflowStep.link(it) }
}
