/*
 * Models one selectable application with a translated name and optional nested selections shown
 * next. It also holds a private workflow ID that workflow() resolves against a commissioning
 * configuration.
 */
package ch.evvarix.nfcapp.model.ui

import androidx.annotation.Keep

import javax.validation.Valid

@Keep
data class DalroDorApplicationConfiguration(

        @field:Valid
        val name: TranslatedString,
        private val workflowId: String? = null,
        @field:Valid
        val nextSelection: List<DalroDorApplicationSelectionConfiguration>? = null

) {

    fun workflow(configuration: DalroDorCommissioningConfiguration): DalroDorCommissioningWorkflowConfiguration? {

        if (this.workflowId == null) {
            return null
        }

        // An ID that matches no workflow throws instead of returning null, and with duplicate IDs
        // the first match wins.
        return configuration.workflows
                .firstOrNull { it.id == this.workflowId }
                ?: throw IllegalStateException("No workflow with ID '$workflowId'")
    }

}
