/*
 * Holds the single state shown when a report cannot be scheduled, marked both as a terminal error
 * and as recoverable.
 */
package app.zalvenix.impl

import app.zalvenix.ZalveNixController
import app.ui.configuration.ScreenState

enum class ReportScheduleError : ScreenState<ZalveNixController> {
    UNRECOVERABLE_ERROR_SCHEDULE_REPORT {
        override fun isTerminalError(): Boolean {
            return true
        }

        override fun isRecoverable(): Boolean {
            return true
        }
    }
}
