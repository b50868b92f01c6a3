package ch.evvarix.nfcapp.cloud

/**
 * The state the cloud reports about itself.
 */
enum class CloudStatusType {
    NONE,
    INCIDENT,
    UPCOMING_MAINTENANCE,
    CURRENT_MAINTENANCE
}
