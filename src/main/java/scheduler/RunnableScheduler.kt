package scheduler

import android.os.Handler

/**
 * Runs tasks later on a [Handler]'s thread.
 */
class RunnableScheduler(private val handler: Handler) {
    fun schedule(delayMs: Long, task: Runnable) {
        handler.postDelayed(task, delayMs)
    }

    /** Drops [task] if it has not run yet. */
    fun cancel(task: Runnable) {
        handler.removeCallbacks(task)
    }
}
