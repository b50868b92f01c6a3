package environment

import android.content.Context
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.application.ApplicationPreferences

/**
 * What the settings screen tells about the app and its state: the application's name and version,
 * whether debug mode is on, and the user's settings.
 */
class Advisor(private val context: Context, val settings: ApplicationPreferences) {

    val isDebugModeActivated: Boolean
        get() = settings.isDebugEnabled

    val applicationName: String
        get() = context.getString(R.string.app_name)

    /** The installed version name with [prefix] before it, e.g. "Version 1.7.3". */
    fun getVersion(prefix: String): String {
        val versionName = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        return prefix + versionName
    }
}
