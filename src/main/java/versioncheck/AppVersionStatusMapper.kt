/*
 * Converts the generated API's status enum to the app's own enum value for value. Null passes
 * through, so a missing response body stays null.
 */
package versioncheck

import ch.evvarix.nfcapp.cloud.report.gen.model.AppVersionSupportStatusV1
import ch.evvarix.nfcapp.cloud.versionchecker.AppVersionSupportStatus

fun toAppVersionSupportStatus(status: AppVersionSupportStatusV1?): AppVersionSupportStatus? {
    return when (status) {
        null -> null
        AppVersionSupportStatusV1.SUPPORTED -> AppVersionSupportStatus.SUPPORTED
        AppVersionSupportStatusV1.DEPRECATED -> AppVersionSupportStatus.DEPRECATED
        AppVersionSupportStatusV1.OUTDATED -> AppVersionSupportStatus.OUTDATED
    }
}
