/*
 * Delays the launch of a token by timeoutMs, 90 minutes by default, and keeps at most one pending
 * task per token.
 */
package app.scheduling

import scheduler.RunnableScheduler
import work.LaunchToken
import work.Launcher
import java.util.concurrent.TimeUnit

class TimeoutLauncher @JvmOverloads constructor(
    private val runnableScheduler: RunnableScheduler,
    private val launcher: Launcher,
    private val timeoutMs: Long = TIMEOUT_MS)
{

    private val handle = LinkedHashMap<LaunchToken, Runnable>()
    private val lock = Any()

    fun cancel(token: LaunchToken)
    {
        synchronized(lock) { handle.remove(token) }?.also { runnableScheduler.cancel(it) }
    }

    fun schedule(token: LaunchToken)
    {
        val task = object : Runnable {
            override fun run()
            {
                // The two-argument remove drops the entry only if it is still this task, so a
                // newer schedule for the same token stays tracked.
                synchronized(lock) { handle.remove(token, this) }
                launcher.launch(token, TASK_PRIORITY)
            }
        }
        // Rescheduling a token cancels its previous task, which restarts the delay.
        synchronized(lock) { handle.put(token, task) }?.also { runnableScheduler.cancel(it) }
        runnableScheduler.schedule(timeoutMs, task)
    }
}

private val TIMEOUT_MS = TimeUnit.MINUTES.toMillis(90)
private const val TASK_PRIORITY = 3
