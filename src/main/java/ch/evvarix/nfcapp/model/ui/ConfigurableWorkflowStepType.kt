package ch.evvarix.nfcapp.model.ui

import annotation.AnalyticsEvent

@AnalyticsEvent
enum class ConfigurableWorkflowStepType {
    /**
     * This is the default type of a ConfigurableWorkflowStepConfiguration.
     */
    CONFIGURATION,
    WRITE
}
