/*
 * Defines a background upload job. The scheduler hands its nested worker, the tag "data-upload"
 * and the value 15 to BackgroundWorkScheduler, and each run of the worker uploads events through
 * the application's cloud report service.
 */
package ch.evvarix.nfcapp.cloud.impl

import android.content.Context
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import ch.evvarix.nfcapp.application.AssistantApplication
import ch.evvarix.nfcapp.cloud.CloudReportService
import ch.ergon.android.util.Logger2.LogTag

/**
 * This class extends BackgroundWorkScheduler directly, not PeriodicWorkScheduler, so the schedule
 * override in PeriodicWorkScheduler does not apply to it.
 */
class BackgroundUploadScheduler(workManager: WorkManager) : BackgroundWorkScheduler(workManager, BackgroundUploadWorker::class.java, "data-upload", 15) {
    class BackgroundUploadWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
        private val logger = LogTag(BackgroundUploadWorker::class.java)

        private fun cloudReportService() : CloudReportService {
            // The cast throws ClassCastException if the application object is not an
            // AssistantApplication.
            return (applicationContext as AssistantApplication).applicationComponent.cloudRequestExecutor
        }

        /**
         * Nothing is caught here, so success is returned only after uploadEvents returns, and any
         * exception propagates.
         */
        override fun doWork(): Result {
            logger.debug("Performing scheduled background upload ${id}")
            cloudReportService().uploadEvents()
            logger.debug("Completed scheduled background upload ${id}")
            return Result.success()
        }
    }
}
