/*
 * Enqueues one-time WorkManager jobs for a single worker class after a fixed delay in minutes,
 * tagging each so that cancel can remove all of them at once. restart first cancels every job with
 * this tag and then schedules a new one that needs a connected network and a battery that is not
 * low.
 */
package ch.evvarix.nfcapp.cloud.impl

import androidx.work.Constraints
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import ch.ergon.android.util.Logger2
import java.util.concurrent.TimeUnit

open class BackgroundWorkScheduler(
    protected val workManager: WorkManager,
    protected val workerClass: Class<out ListenableWorker>,
    val requestTag: String,
    val delayMinutes: Long
) {
    fun cancel() {
        logger.debug("Cancelling $requestTag background operation")

        workManager.cancelAllWorkByTag(requestTag)
    }

    /**
     * Open so that subclasses can change how the request is built. The tag added here is the same
     * one cancel matches, so every request scheduled here can be cancelled together.
     */
    open fun schedule(constraints: Constraints) {
        val request = OneTimeWorkRequest.Builder(workerClass)
            .setConstraints(constraints)
            .setInitialDelay(delayMinutes, TimeUnit.MINUTES)
            .addTag(this.requestTag)
            .build()

        logger.info("Scheduling $requestTag ${request.id} in $delayMinutes minutes")

        workManager.enqueue(request)
    }

    fun restart() {
        // Cancelling first means jobs already queued under this tag are cancelled before the
        // replacement is enqueued.
        cancel()
        schedule(
            Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .setRequiresBatteryNotLow(true)
                .build()
        )
    }

    val logger = Logger2.LogTag(BackgroundWorkScheduler::class.java)
}
