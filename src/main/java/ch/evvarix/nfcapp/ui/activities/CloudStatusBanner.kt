/*
 * Shows or hides a banner that warns about the cloud service status, based on the connector's
 * status, its connection state and a suppression preference. The caller passes a flag saying
 * whether the banner may appear at all. Only incident and maintenance states produce warning text,
 * and the more-info button opens the status URL when there is one.
 */
package ch.evvarix.nfcapp.ui.activities

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.application.ApplicationPreferences
import ch.evvarix.nfcapp.cloud.CloudAvailability
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory
import ch.evvarix.nfcapp.cloud.CloudStatusInfo
import ch.evvarix.nfcapp.cloud.CloudStatusType

class CloudStatusBanner(
    private val cloudConnector: CloudConnectorFactory,
    private val preferences: ApplicationPreferences,
    private val networkStateListener: CloudAvailability
) {

    companion object {
        /**
         * This list decides whether the banner is shown, so each entry needs its own branch in
         * getWarningText or the banner would show empty text.
         */
        private val warningStatuses = listOf(
            CloudStatusType.INCIDENT,
            CloudStatusType.UPCOMING_MAINTENANCE,
            CloudStatusType.CURRENT_MAINTENANCE
        )
    }

    private fun getWarningText(activity: Activity, statusInfo: CloudStatusInfo): CharSequence =
        when(statusInfo.type) {
            CloudStatusType.INCIDENT -> activity.getText(R.string.cloud_incident_warning_html)
            CloudStatusType.UPCOMING_MAINTENANCE -> activity.getText(R.string.cloud_upcoming_maintenance_warning_html)
            CloudStatusType.CURRENT_MAINTENANCE -> activity.getText(R.string.cloud_current_maintenance_warning_html)
            else -> ""
        }

    private fun isWarning(statusInfo: CloudStatusInfo): Boolean =
        warningStatuses.contains(statusInfo.type)

    private fun openMoreInfo(statusInfo: CloudStatusInfo, activity: Activity,
                             ignored: View) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(statusInfo.url)))
    }

    fun update(activity: Activity, mayBeVisible: Boolean) {
        // Views are looked up on every call and accessed with ?., so a layout without the banner
        // views is simply left as it is.
        val cloudStatusInfoView = activity.findViewById<View>(R.id.cloud_status_info)

        val statusInfo = cloudConnector.cloudStatus
        // All four conditions must hold. If any one fails, for example a non-warning status while
        // connected, the else branch hides the banner.
        if (mayBeVisible && !preferences.isCloudConnectionSuppressed
            && cloudConnector.isConnected
            && isWarning(statusInfo)) {

            cloudStatusInfoView?.visibility = View.VISIBLE
            val textView = activity.findViewById<TextView>(R.id.cloud_status_info_text)
            textView?.text = getWarningText(activity, statusInfo)

            val moreInfoButton = activity.findViewById<View>(R.id.cloud_status_more_info_button)
            // An empty URL clears the listener, so a handler set during an earlier update does not
            // stay on the button.
            if (statusInfo.url.count() > 0) {
                moreInfoButton?.setOnClickListener { v -> openMoreInfo(statusInfo, activity, v) }
            } else {
                moreInfoButton?.setOnClickListener(null)
            }
        } else {
            cloudStatusInfoView?.visibility = View.GONE
        }
    }
}
