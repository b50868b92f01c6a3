package versionconfig

import android.content.Context
import ch.evvarix.nfcapp.R

/**
 * What the version check sends (the app's version label and flavour) and the texts of its dialogs.
 * An app overrides what differs for its flavour.
 */
interface VersionCheckerConfig {

    val context: Context

    /** The installed version name, as the version check sends it. */
    fun label(): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    fun flavorName(): String

    fun outdatedDialogConfig(): VersionCheckDialogConfig

    fun deprecatedDialogConfig(): VersionCheckDialogConfig

    fun supportedDialogConfig(): VersionCheckDialogConfig = VersionCheckDialogConfig(
        context.getString(R.string.version_check_supported_title),
        context.getString(R.string.version_check_supported_text, label()),
        context.getString(R.string.version_check_dialog_ok_button_text),
    )

    fun errorDialogConfig(): VersionCheckDialogConfig = VersionCheckDialogConfig(
        context.getString(R.string.version_check_error_title),
        context.getString(R.string.version_check_error_text),
        context.getString(R.string.version_check_dialog_ok_button_text),
    )
}
