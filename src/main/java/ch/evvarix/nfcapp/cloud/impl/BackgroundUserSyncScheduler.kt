/*
 * Runs a periodic WorkManager job under the unique name "user-sync" with a 15-minute period. Each
 * run of its worker asks the application's cloud report service to update the cloud user.
 */
package ch.evvarix.nfcapp.cloud.impl

import android.content.Context
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import ch.evvarix.nfcapp.application.AssistantApplication
import ch.evvarix.nfcapp.cloud.CloudException
import ch.evvarix.nfcapp.cloud.CloudReportService
import ch.ergon.android.util.Logger2.LogTag
import correlation.CorrelationId

class BackgroundUserSyncScheduler(workManager: WorkManager) : PeriodicWorkScheduler(workManager, BackgroundUserSyncWorker::class.java, "user-sync", 15) {
    class BackgroundUserSyncWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
        private val logger = LogTag(BackgroundUserSyncWorker::class.java)

        private fun cloudReportService() : CloudReportService {
            return (applicationContext as AssistantApplication).applicationComponent.cloudRequestExecutor
        }

        override fun doWork(): Result {
            logger.debug("Performing scheduled user sync ${id}")

            try {
                // A new CorrelationId is created on every run, so each sync carries its own id and
                // no id is shared across runs.
                cloudReportService().updateCloudUserOnExecutor(CorrelationId())

                logger.debug("Completed scheduled user sync ${id}")
                return Result.success()
            } catch (exception: CloudException) {
                logger.warn(exception, "User sync %s failed. ${id}")
                return Result.failure()
            }
        }
    }
}
