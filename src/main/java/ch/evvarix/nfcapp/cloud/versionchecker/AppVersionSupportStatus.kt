package ch.evvarix.nfcapp.cloud.versionchecker

import androidx.annotation.Keep

/**
 * Has the same constants as AppVersionSupportStatusV1, but without Gson names.
 */
@Keep
enum class AppVersionSupportStatus {
    /**
     * The application is supported and can be used.
     */
    SUPPORTED,

    /**
     * The application is supported but a new version is available.
     */
    DEPRECATED,

    /**
     * The application is outdated and must be updated.
     */
    OUTDATED,
}
