/*
 * Lists the four error screen states for showing reports; every one reports itself as both an
 * error and fatal, so they differ only by constant.
 */
package app.reports

import app.controller.ShowReportsController
import app.ui.configuration.ScreenState

enum class ReportErrorType : ScreenState<ShowReportsController> {
    ERROR_LOAD_REPORT {
        override fun isError(): Boolean
            = true

        override val isFatal: Boolean
            get() = true
    },
    ERROR_REPORT_NOT_AVAILABLE {
        override fun isError(): Boolean
            = true

        override val isFatal: Boolean
            get() = true
    },
    /**
     * Chosen by ReportLoadState when a commissioning report is requested without network while the
     * cloud itself is available.
     */
    ERROR_NO_CONNECTION_LOADING_COMMISSIONING_REPORT {
        override fun isError(): Boolean
            = true

        override val isFatal: Boolean
            get() = true
    },
    ERROR_CLOUD_NOT_AVAILABLE {
        override fun isError(): Boolean
            = true

        override val isFatal: Boolean
            get() = true
    },
}
