/*
 * Drives the report screen through loading. LOAD_REPORT checks connectivity and starts the load
 * through the controller, while NO_CONNECTION_ON_LOADING_REPORT shows a message. Each state undoes
 * its UI on exit, and LOAD_REPORT also cancels any pending load.
 */
package app.reports

import app.controller.ShowReportsController
import app.ui.configuration.ScreenState
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.cloud.AppSupportedReportType
import ch.evvarix.nfcapp.ui.activities.ConfigurationState

enum class ReportLoadState : ScreenState<ShowReportsController> {
    LOAD_REPORT {
        override val isTerminal: Boolean
            get() = true

        override fun handle(controller: ShowReportsController): ConfigurationState {
            val isCloudAvailable = controller.isCloudAvailable
            // Example: a commissioning report with no network but the cloud available gives
            // ERROR_NO_CONNECTION_LOADING_COMMISSIONING_REPORT. An unavailable cloud gives
            // NO_CONNECTION_ON_LOADING_REPORT for any type.
            if (!controller.isNetworkAvailable() ||!isCloudAvailable) {
                return if (AppSupportedReportType.COMMISSIONING_REPORT == controller.reportType && isCloudAvailable) {
                    ReportErrorType.ERROR_NO_CONNECTION_LOADING_COMMISSIONING_REPORT
                } else NO_CONNECTION_ON_LOADING_REPORT
            }
            controller.showLoading(true, R.string.show_report_loading)
            controller.startLoadReportCloudRequest()
            // Stays in this state while the asynchronous load runs; the load's outcome is applied
            // later through the activity.
            return this
        }

        override fun onExit(controller: ShowReportsController, onExit: Boolean) {
            controller.cancelLoadJob()
            controller.showMessage(false)
        }
    },
    NO_CONNECTION_ON_LOADING_REPORT {
        override val isTerminal: Boolean
            get() = true

        override fun handle(controller: ShowReportsController): ConfigurationState {
            // Shows the no-connection text when the cloud is available and the cloud-disabled text
            // otherwise.
            controller.setMessage(true, if (controller.isCloudAvailable) R.string.download_report_no_connection_text else R.string.error_cloud_disabled)
            return this
        }

        override fun onExit(controller: ShowReportsController, onExit: Boolean) {
            controller.setMessage(false)
        }
    }
}
