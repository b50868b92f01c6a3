/*
 * Declares a package-level logger tagged with the CloudAvailability class.
 */
package ch.evvarix.nfcapp.cloud.impl

import ch.evvarix.nfcapp.cloud.CloudAvailability
import ch.ergon.android.util.Logger2.LogTag

val logger = LogTag(CloudAvailability::class.java)
