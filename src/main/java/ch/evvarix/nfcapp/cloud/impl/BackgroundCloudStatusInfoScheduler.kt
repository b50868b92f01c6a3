/*
 * Runs a periodic WorkManager job that asks the application's cloud report service to refresh the
 * cloud status. The scheduler registers its nested worker under the unique name "cloud_status"
 * with a 15-minute period through PeriodicWorkScheduler, and WorkManager then calls doWork on each
 * run.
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

class BackgroundCloudStatusInfoScheduler(workManager: WorkManager) : PeriodicWorkScheduler(workManager, CloudMaintenanceInfoWorker::class.java, "cloud_status", 15) {
    class CloudMaintenanceInfoWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
        private val logger = LogTag(CloudMaintenanceInfoWorker::class.java)

        private fun cloudReportService() : CloudReportService {
            // The cast throws ClassCastException if the application object is not an
            // AssistantApplication.
            return (applicationContext as AssistantApplication).applicationComponent.cloudRequestExecutor
        }

        override fun doWork(): Result {
            logger.debug("Performing scheduled update of cloud status info ${id}")

            try {
                cloudReportService().updateCloudStatusOnExecutor()

                logger.debug("Completed scheduled cloud status update ${id}")
                return Result.success()
            } catch (exception: CloudException) {
                logger.warn(exception, "Update of cloud status %s failed. ${id}")
                return Result.failure()
            }
        }
    }
}
