/*
 * Top-level commissioning configuration holding the workflows and the application selection
 * sections; both lists must be non-empty, validation cascades into their elements, and the class
 * also carries a class-level validation annotation.
 */
package ch.evvarix.nfcapp.model.ui

import ch.evvarix.nfcapp.profile.validation.ValidDalroDorCommissioningConfiguration

import androidx.annotation.Keep

import javax.validation.Valid

import org.hibernate.validator.constraints.NotEmpty

@ValidDalroDorCommissioningConfiguration
@Keep
data class DalroDorCommissioningConfiguration(

        @field:NotEmpty
        @field:Valid
        val workflows: List<DalroDorCommissioningWorkflowConfiguration>,
        @field:NotEmpty
        @field:Valid
        val applicationSelection: List<DalroDorApplicationSelectionConfiguration>

)
