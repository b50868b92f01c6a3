/*
 * Finishing the assistant step logs an assistant event unless logging is suppressed, then
 * optionally clears and unassigns a device, then forwards the launching intent's extras to
 * TransmitActivity. Device IDs and bundles come only from the intent that started this activity.
 * The project state is held in the injected SiteStateHolder, and the unassign request is built by
 * the injected CloudRequestBuilder. The order in finishWithOk is fixed: logging first, then the
 * unassign, then the launch. Cancelling only finishes.
 */
package ch.evvarix.nfcapp.ui.activities.vavap

import android.os.Bundle
import app.project.update.AssistantActivity
import app.projectsync.SiteStateHolder
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler
import ch.evvarix.nfcapp.cloud.CloudAction
import ch.evvarix.nfcapp.cloud.CloudRequestBuilder
import ch.evvarix.nfcapp.ui.activities.TransmitActivity
import ch.evvarix.vavap.sitemodelV2.model.state.CommissioningState
import ch.evvarix.vavap.sitemodelV2.model.state.DownloadState
import ch.evvarix.vavap.sitemodelV2.model.state.OEMState
import dagger.android.AndroidInjection
import java.util.Date
import javax.inject.Inject

class TransmitWorkflowActivity : AssistantActivity() {
    @Inject
    lateinit var projectHolder: SiteStateHolder
    
    @Inject
    lateinit var cloudRequestFactory: CloudRequestBuilder

    companion object

    @Inject
    lateinit var assistantEventLogHandler: AssistantEventLogEventHandler

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so the @Inject fields are populated before the base
        // class setup runs.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
    }

    private fun launchNextActivity() {
        // Both bundles are passed on unchanged and may be null when the incoming intent lacks
        // them.
        val dataBundle = intent.getBundleExtra("data")
        val configReadBundle = intent.getBundleExtra("keyConfigRead")

        val intent = TransmitActivity.createIntent()
        intent.putExtra("data", dataBundle)
        intent.putExtra("keyConfigRead", configReadBundle)
        // The local val named intent shadows the activity property, so the original extras must be
        // read through getIntent(); a missing keyAssignDevice flag becomes false.
        intent.putExtra(
            "keyAssignDevice",
            getIntent().getBooleanExtra(
                "keyAssignDevice",
                false
            )
        )

        startActivity(intent)
    }

    private fun unassignDevice(deviceIdToUnassign: String) {
        val project = projectHolder.state
        // All five pieces of local device state are reset before the cloud request is built, so
        // the project no longer holds commissioning, download, OEM data or metadata for this
        // device.
        val currentDevice = project.getDevice(deviceIdToUnassign)

        // Reset the local device state before sending the unassign request
        project.setCommissioningState(currentDevice, CommissioningState.defaultState())
        project.setDownloadState(currentDevice, DownloadState.defaultState())
        project.setOemState(currentDevice, OEMState.defaultOEMState())
        project.setDeviceData(currentDevice, null)
        project.setDeviceMetadata(currentDevice, null)

        val unassignRequest =
            cloudRequestFactory.createRequestForIds(deviceIdToUnassign, null, CloudAction.UNASSIGN)
        postCloudRequest(unassignRequest)
    }

    override fun finishWithCancel() {
        finish()
    }

    override fun finishWithOk() {
        // The event is logged only when logEvent and configFromIntent are both non-null and
        // logging is not suppressed; it is stamped with the current time.
        logEvent?.let {
            configFromIntent?.let {
                if (!configFromIntent.isLoggingSuppressed()) {
                    assistantEventLogHandler.onStart(
                        configFromIntent,
                        Date(),
                        logEvent
                    )
                }
            }
        }

        // The unassign runs only when the launching intent names a device, and always before the
        // next activity is started.
        val deviceIdToUnassign: String? = intent.getStringExtra("keyDeviceToUnassign")
        if (deviceIdToUnassign != null) {
            unassignDevice(deviceIdToUnassign)
        }
        launchNextActivity()
    }
}
