package app.controller

import app.ui.configuration.DeviceController
import ch.evvarix.nfcapp.cloud.AppSupportedReportType

/**
 * The controller of the report screen, as its states ([app.reports.ReportLoadState]) use it.
 */
interface ShowReportsController : DeviceController {
    /** The kind of report shown; null for any. */
    val reportType: AppSupportedReportType?

    val isCloudAvailable: Boolean

    fun isNetworkAvailable(): Boolean

    /** Loads the report from the cloud (or generates it locally) and opens it. */
    fun startLoadReportCloudRequest()

    fun cancelLoadJob()

    fun showLoading(visible: Boolean, message: Int)

    fun showMessage(visible: Boolean)

    fun setMessage(visible: Boolean, message: Int? = null)

    /** Goes on from an error the user has read: leaves the report screen. */
    fun proceed()
}
