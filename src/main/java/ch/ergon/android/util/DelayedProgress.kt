package ch.ergon.android.util

import android.view.View
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Runs work off the main thread and shows a progress view only if the work takes longer than the
 * delay, so quick work does not flash it. The view is hidden (GONE) when the work ends.
 */
class DelayedProgress(
    private val progressView: View,
    private val delayMillis: Long,
    private val work: () -> Unit
) {
    /** Call from the main thread (e.g. in a lifecycle scope); returns when the work is done. */
    suspend fun execute() = coroutineScope {
        val showProgress = launch {
            delay(delayMillis)
            progressView.visibility = View.VISIBLE
        }
        try {
            withContext(Dispatchers.IO) { work() }
        } finally {
            showProgress.cancel()
            progressView.visibility = View.GONE
        }
    }
}
