package ch.evvarix.nfcapp.cloud

/**
 * Carries whether the device currently has a network connection.
 */
data class NetworkAvailableEvent(val isConnected: Boolean)
