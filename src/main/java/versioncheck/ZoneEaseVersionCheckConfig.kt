/*
 * Supplies the zoneease flavor's version-check settings. These are the flavor name sent with each
 * request and the title, text and button for the outdated and deprecated dialogs. Each text is
 * read from string resources, and label() is placed into both body texts. In AppVersionChecker the
 * outdated dialog's button closes the app, matching its close-app text, while the deprecated
 * dialog uses a plain OK button.
 */
package versioncheck

import android.content.Context
import ch.evvarix.nfcapp.R
import versionconfig.VersionCheckDialogConfig
import versionconfig.VersionCheckerConfig

class ZoneEaseVersionCheckConfig(override val context: Context) : VersionCheckerConfig {

    private val flavor = "zoneease"

    override fun outdatedDialogConfig(): VersionCheckDialogConfig {
        val title = context.getString(R.string.error_app_is_outdated_title_zoneease)
        val text = context.getString(R.string.error_app_is_outdated_text_zoneease, label())
        val buttonText =
            context.getString(R.string.error_app_is_outdated_close_app_button_text)
        return VersionCheckDialogConfig(title, text, buttonText)
    }

    override fun flavorName(): String {
        return flavor
    }

    override fun deprecatedDialogConfig(): VersionCheckDialogConfig {
        val title = context.getString(R.string.warning_app_is_deprecated_title_zoneease)
        val text =
            context.getString(R.string.warning_app_is_deprecated_text_zoneease, label())
        val buttonText =
            context.getString(R.string.version_check_dialog_ok_button_text)
        return VersionCheckDialogConfig(title, text, buttonText)
    }
}
