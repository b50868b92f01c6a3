/*
 * One step of a commissioning workflow, by index, with its sections and overrides.
 */
package ch.evvarix.nfcapp.model.ui

data class CommissioningWorkflowStep(
    val workflow: DalroDorCommissioningWorkflowConfiguration,
    val step: Int,
    val configurationSections: List<Section>,
    val overrides: CommissioningOverrides
) {
    /**
     * Returns the following entry of the workflow's step list, or null past the last index.
     */
    fun nextStep(): CommissioningWorkflowStep? =
        workflow.workflowSteps.getOrNull(step + 1)

    val isFirstStep = (step == 0)

    override fun toString() =
        "DalroDorCommissioningWorkflowStep(workflow=$workflow, step=$step, " +
            "configurationSections=$configurationSections, overrides=$overrides)"
}
