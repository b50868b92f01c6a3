/*
 * Kinds of workflow step; a step without a type gets CONFIGURATION.
 */
package ch.evvarix.nfcapp.model.ui

import androidx.annotation.Keep

@Keep
enum class ConfigurableWorkflowStepType {
    CONFIGURATION,
    WRITE
}
