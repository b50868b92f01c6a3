package ch.evvarix.nfcapp.cloud.versionchecker

import androidx.annotation.Keep

/**
 * A data container for the version check API call parameters.
 *
 * @property version the version name used for the call
 * @property appName the application name used for the call
 * @property platformName the platform name used for the call
 */
@Keep
data class VersionCheckCallParameters(
    val version: String,
    val appName: String,
    val platformName: String = "android",
)
