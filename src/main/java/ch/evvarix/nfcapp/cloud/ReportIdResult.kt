package ch.evvarix.nfcapp.cloud

/**
 * Holds an optional report id together with a cloud maintenance flag.
 */
class ReportIdResult(val reportId: String? = null, val cloudUnderMaintenance: Boolean = false)
