/*
 * Holds one commissioning workflow definition and expands it into per-step objects on demand.
 * `stepCount` maps the raw `steps` integer onto a `WorkflowStepCount` entry. `workflowSteps`
 * builds one `CommissioningWorkflowStep` per step, each paired with the override map at the same
 * index in `overrides`. Both are hidden from JSON and recomputed on every read.
 */
package ch.evvarix.nfcapp.model.ui

import ch.evvarix.nfcapp.profile.validation.ValidDalroDorCommissioningWorkflowConfiguration
import com.fasterxml.jackson.annotation.JsonIgnore
import androidx.annotation.Keep
import javax.validation.Valid
import org.hibernate.validator.constraints.NotEmpty

@ValidDalroDorCommissioningWorkflowConfiguration
@Keep
data class DalroDorCommissioningWorkflowConfiguration(
    @field:NotEmpty
    val id: String,
    @field:Valid
    val subtitle: TranslatedString? = null,
    @field:Valid
    val warning: TranslatedString? = null,
    val compatibleProfiles: List<DhvDdv> = emptyList(),
    private val steps: Int,
    @field:Valid
    @field:NotEmpty
    internal val configurationSections: List<Section>,
    private val overrides: List<Map<String, String>>
) {

    @get:JsonIgnore
    @Suppress("UNUSED")
    val stepCount: WorkflowStepCount get() {
        // Takes the first enum entry whose `steps` equals the field; a count with no matching
        // entry throws only when read, not at construction.
        return WorkflowStepCount.values().firstOrNull { it.steps == steps }
            ?: throw IllegalStateException("Invalid number of steps (was $steps, valid are 1 and 2)")
    }

    @get:JsonIgnore
    @Suppress("UNUSED")
    val workflowSteps: List<CommissioningWorkflowStep> get() {
        val workflow: MutableList<CommissioningWorkflowStep> = mutableListOf()
        // With steps = 2 the indices are 0 and 1, so `overrides` needs at least two maps and any
        // extra maps are ignored; with only one map, index 1 throws naming step 2.
        repeat(steps) { stepNumberIndex ->
            val stepOverrides = overrides.getOrNull(stepNumberIndex)
                ?: throw IllegalStateException("No overrides defined for step ${stepNumberIndex+1}")
            // Each step shares this configuration and the same section list; only its index and
            // override map differ.
            workflow.add(
                CommissioningWorkflowStep(
                    this,
                    stepNumberIndex,
                    configurationSections,
                    CommissioningOverrides(stepOverrides)
                )
            )
        }
        return workflow
    }
}
