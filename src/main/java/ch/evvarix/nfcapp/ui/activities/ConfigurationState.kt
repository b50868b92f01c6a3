package ch.evvarix.nfcapp.ui.activities

/**
 * The state a configuration screen or its message view shows: the same type as [ActivityCapabilities].
 */
typealias ConfigurationState = ActivityCapabilities
