package environment

import android.app.Activity
import ch.evvarix.nfcapp.application.ApplicationPreferences
import ch.evvarix.nfcapp.ui.activities.RequestDebugPermissionsActivity

/**
 * Debug features (file logging, external profiles) need read and write access to the Evvarix
 * folder the user picks; this tells whether that access is granted and asks for it otherwise.
 */
class DebugPermissionChecker(private val preferences: ApplicationPreferences) {

    /** True when a folder is stored and the app still holds read and write access to it. */
    fun isPermissionGranted(activity: Activity): Boolean {
        val uri = preferences.directoryUri ?: return false
        return activity.contentResolver.persistedUriPermissions.any {
            it.uri == uri && it.isReadPermission && it.isWritePermission
        }
    }

    /** Opens the screen that has the user pick the folder. */
    fun requestPermission(activity: Activity) {
        RequestDebugPermissionsActivity.start(activity)
    }
}
