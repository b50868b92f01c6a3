package startup

import android.app.Activity
import android.content.pm.ActivityInfo

/**
 * What every screen does when it is created: the app's screens are laid out for portrait, so each
 * one is held in portrait orientation.
 */
object ActivitySetup {

    @JvmStatic
    fun setUp(activity: Activity) {
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    /** Same as [setUp]. */
    @JvmStatic
    fun initialize(activity: Activity) = setUp(activity)

    /** Same as [setUp]. */
    @JvmStatic
    fun install(activity: Activity) = setUp(activity)
}
