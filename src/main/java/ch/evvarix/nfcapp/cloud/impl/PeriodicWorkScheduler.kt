/*
 * Schedules a worker as unique periodic work, named and tagged with the request tag, that repeats
 * every delayMinutes minutes under the given constraints.
 */
package ch.evvarix.nfcapp.cloud.impl

import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

open class PeriodicWorkScheduler(workManager: WorkManager,
                                 workerClass: Class<out ListenableWorker>,
                                 requestTag: String,
                                 delayMinutes: Long) : BackgroundWorkScheduler(workManager, workerClass, requestTag, delayMinutes) {

    override fun schedule(constraints: Constraints) {
        // WorkManager enforces a 15-minute minimum period, so shorter delays do not run more
        // often.
        val request = PeriodicWorkRequest.Builder(workerClass, delayMinutes, TimeUnit.MINUTES)
                .setConstraints(constraints)
                .addTag(requestTag)
                .build()

        logger.info("Scheduling ${requestTag} ${request.id} every $delayMinutes minutes")
        // Under KEEP, work already enqueued with this name stays as it is, and this request is
        // dropped, changed constraints or period included.
        workManager.enqueueUniquePeriodicWork(requestTag, ExistingPeriodicWorkPolicy.KEEP, request)
    }
}
