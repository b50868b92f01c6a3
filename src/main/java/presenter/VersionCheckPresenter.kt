package presenter

import android.app.Activity

/**
 * Tells the user when this app version is deprecated or no longer supported.
 */
interface VersionCheckPresenter {
    /** Checks the version unless it was already found supported, and shows what is needed. */
    fun showIfNeeded(activity: Activity)

    /** Checks the version and always shows the result. */
    fun showResult(activity: Activity)
}
