package ch.evvarix.nfcapp.cloud

/**
 * The cloud's status and a page that tells more about it (empty when there is none).
 */
data class CloudStatusInfo(
    val type: CloudStatusType = CloudStatusType.NONE,
    val url: String = ""
)
