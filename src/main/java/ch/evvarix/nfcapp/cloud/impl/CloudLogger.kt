package ch.evvarix.nfcapp.cloud.impl

import ch.evvarix.nfcapp.cloud.CloudAvailability
import ch.ergon.android.util.logging.LogTag

/**
 * Logger shared by this package, tagged with the CloudAvailability class.
 */
val logger = LogTag(CloudAvailability::class.java)
