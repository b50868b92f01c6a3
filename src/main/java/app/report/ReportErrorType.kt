/*
 * Maps each report failure kind to the string resource that describes it. RECOVERABLE_ERROR and
 * GENERIC_ERROR share one message, so the text alone cannot tell them apart.
 */
package app.report

import ch.evvarix.nfcapp.R

enum class ReportErrorType(val messageResId: Int) {
    CLOUD_DOWN(R.string.report_error_cloud_down),
    MID_ROLE_MISSING(R.string.mid_error_has_no_role),
    INVALID_LOGIN(R.string.report_error_no_login),
    UNKNOWN_DEVICE(R.string.report_error_unknown_device),
    INVALID_REQUEST(R.string.report_error_invalid_request),
    UNKNOWN_TEMPLATE(R.string.report_error_unknown_template),
    RECOVERABLE_ERROR(R.string.report_error_general),
    GENERIC_ERROR(R.string.report_error_general)
}
