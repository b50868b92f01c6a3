/*
 * Runs the app bar status text and the actions behind it for an activity. The text colour
 * animation is built lazily on the first start and then reused: it fades the status_text view from
 * the regular to the highlight colour in 500 ms and back, repeating until ended. A click listener
 * is stored first and attached only when a subclass calls addListener. Helpers open the support
 * page in a browser and start the settings screen.
 */
package ch.evvarix.nfcapp.ui.activities

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import ch.evvarix.nfcapp.R
import app.ui.ThresholdInterpolator

open class StatusTextAnimator {

    private var clickListener: View.OnClickListener? = null
    private var statusTextAnimator: ObjectAnimator? = null

    /**
     * ArgbEvaluator blends the two colours channel by channel, since a plain int evaluator would
     * not give valid colours between them. REVERSE with INFINITE makes the text pulse back and
     * forth until endStatusTextAnimation runs.
     */
    private fun initStatusTextAnimation(activity: Activity) {
        statusTextAnimator = ObjectAnimator.ofInt(
            getStatusView(activity), "textColor",
            getRegularTextColor(activity), getHighlightColor(activity)
        )
        statusTextAnimator?.setEvaluator(ArgbEvaluator())
        statusTextAnimator?.setInterpolator(ThresholdInterpolator())
        statusTextAnimator?.setDuration(TEXT_ANIMATION_DURATION.toLong())
        statusTextAnimator?.setRepeatCount(ValueAnimator.INFINITE)
        statusTextAnimator?.setRepeatMode(ValueAnimator.REVERSE)
    }

    /**
     * Only stores the listener, which may be null; it reaches a view only when addListener is
     * called later.
     */
    fun setStatusClickListener(clickListener: View.OnClickListener?) {
        this.clickListener = clickListener
    }

    protected fun addListener(statusView: TextView) {
        statusView.setOnClickListener(clickListener)
    }

    /**
     * Does nothing when no animator has been built or when it is not running.
     */
    protected fun endStatusTextAnimation() {
        if (statusTextAnimator != null && statusTextAnimator!!.isStarted()) {
            statusTextAnimator!!.end()
        }
    }

    fun getHighlightColor(activity: Activity): Int {
        return ContextCompat.getColor(
            activity, R.color.app_bar_highlight_color
        )
    }

    protected fun getRegularTextColor(activity: Activity): Int {
        return ContextCompat.getColor(
            activity, R.color.app_bar_text_color
        )
    }

    protected fun getStatusView(activity: Activity): TextView {
        return activity.findViewById<View>(R.id.status_text) as TextView
    }

    protected fun openSupportUrl(activity: Activity) {
        var supportUrl = activity.getString(R.string.contact_support_url)
        if(!supportUrl.startsWith("http://") && !supportUrl.startsWith("https://")) {
            supportUrl = "http://${supportUrl}"
        }

        val webpage: Uri = Uri.parse(supportUrl)
        val intent = Intent(Intent.ACTION_VIEW, webpage)
        activity.startActivity(intent)
    }

    /**
     * The callerActivity extra carries this object's runtime class name, not the activity's.
     */
    protected open fun showSettings(activity: Activity) {
        activity.startActivity(
            Intent(activity, SettingsActivity::class.java)
                .putExtra(
                    "callerActivity",
                    javaClass.getName()
                )
        )
    }

    /**
     * The animator is built only on the first call and bound to the status view of the activity
     * passed then; later calls reuse it and start it only if it is not already running.
     */
    protected fun startStatusTextAnimation(activity: Activity) {
        if (statusTextAnimator == null) {
            initStatusTextAnimation(activity)
        }
        if (!statusTextAnimator!!.isStarted()) {
            statusTextAnimator!!.start()
        }
    }

    companion object {
        private const val TEXT_ANIMATION_DURATION = 500
    }
}
