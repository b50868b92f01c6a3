// Stand-in for AndroidX Core's SplashScreen (androidx.core:core-splashscreen, an AAR that Maven can't put on the
// class path). On API 31+ (the framework here) the system draws the splash screen itself; as the real library
// does there, setKeepOnScreenCondition keeps it up by holding back the first draw of the activity's content view
// (a pre-draw listener that cancels drawing while the condition is true and removes itself once it is false).
// The condition can be replaced; the newest one is asked. installSplashScreen() must run before
// super.onCreate, like the real one.
package androidx.core.splashscreen

import android.app.Activity
import android.view.View
import android.view.ViewTreeObserver
import androidx.annotation.MainThread

class SplashScreen private constructor(private val activity: Activity) {

    private var keepOnScreenCondition: KeepOnScreenCondition? = null
    private var preDrawListener: ViewTreeObserver.OnPreDrawListener? = null

    companion object {
        @JvmStatic
        fun Activity.installSplashScreen(): SplashScreen = SplashScreen(this)
    }

    fun interface KeepOnScreenCondition {
        @MainThread
        fun shouldKeepOnScreen(): Boolean
    }

    fun setKeepOnScreenCondition(condition: KeepOnScreenCondition) {
        keepOnScreenCondition = condition
        if (preDrawListener != null) {
            return
        }
        val contentView = activity.findViewById<View>(android.R.id.content)!!
        val listener = object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                if (keepOnScreenCondition?.shouldKeepOnScreen() == true) {
                    return false
                }
                contentView.viewTreeObserver.removeOnPreDrawListener(this)
                preDrawListener = null
                return true
            }
        }
        preDrawListener = listener
        contentView.viewTreeObserver.addOnPreDrawListener(listener)
    }
}
