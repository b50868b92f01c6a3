/*
 * Lists the terminal failures of report generation. Entering one shows its error text, the
 * pending-report information and the progress indicator. Leaving it hides the error again.
 */
package app.zalvenix.impl

import app.zalvenix.ZalveNixController
import app.ui.configuration.ScreenState
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.ui.activities.ConfigurationState

enum class ReportResult(private val messageResId: Int, private val retryable: Boolean = false) :
    ScreenState<ZalveNixController> {
    /**
     * Only this entry passes retryable = true, so canRetry returns true for this entry and no
     * other.
     */
    NO_CONNECTION(R.string.mid_report_no_connection_text, retryable = true),
    RECOVERABLE_ERROR_GENERATE_REPORT(R.string.mid_report_error_text_upload),
    RECOVERABLE_ERROR_GENERATE_REPORT_WRONG_USER(R.string.mid_report_error_text_upload_logged_out),
    GENERATE_REPORT_ERROR_CLOUD_NOT_AVAILABLE(R.string.mid_report_error_text_upload_cloud_not_available);

    override fun apply(controller: ZalveNixController): ConfigurationState {
        controller.showError(true, messageResId)
        controller.showPendingInformation()
        controller.setProgressVisible(true)
        return this
    }

    fun canRetry(): Boolean {
        return retryable
    }

    /**
     * The onExit flag is ignored, so the error is hidden on every exit.
     */
    override fun exit(controller: ZalveNixController, onExit: Boolean) {
        controller.showError(false)
    }

    override val isTerminal: Boolean
        get() = true
}
