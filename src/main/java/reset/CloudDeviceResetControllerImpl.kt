/*
 * Runs when the reset screen enters its in-progress state, which checks the network first and then
 * calls resetDevice. The cloud call runs on the IO dispatcher. Its result or exception is mapped
 * to one of the CloudDeviceResetState outcomes, and that outcome is handed back to the activity on
 * the main thread.
 */
package reset

import androidx.lifecycle.lifecycleScope
import app.base.ActivityDeviceController
import ch.evvarix.nfcapp.cloud.AuthenticationException
import ch.evvarix.nfcapp.cloud.CloudAvailability
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory
import ch.evvarix.nfcapp.cloud.CloudDevice
import ch.evvarix.nfcapp.cloud.CloudException
import ch.evvarix.nfcapp.cloud.impl.HttpErrorException
import ch.evvarix.nfcapp.ui.activities.cloud.devicereset.CloudDeviceResetActivity
import ch.ergon.android.util.Logger2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Resets the device of [activity] in the cloud (CloudService.resetDevice) off the main thread and
 * shows the outcome: success, no role for it (403), the cloud under maintenance (503), or a failure.
 */
class CloudDeviceResetControllerImpl(
    private val activity: CloudDeviceResetActivity,
    networkState: CloudAvailability,
    private val connectorFactory: CloudConnectorFactory,
) : ActivityDeviceController(activity, networkState, connectorFactory), CloudDeviceResetController {

    override fun resetDevice() {
        // The configuration is read once, on the calling thread, before the coroutine starts, so
        // the reset uses the configuration as it was at the call.
        val configuration = activity.deviceConfiguration
        activity.lifecycleScope.launch {
            val state = withContext(Dispatchers.IO) {
                try {
                    // Without a cloud service there is nothing to call, so this counts as a
                    // generic reset failure rather than an exception.
                    val service = connectorFactory.getCloudService() ?: return@withContext CloudDeviceResetState.ERROR_ON_RESET_DEVICE
                    // A false answer from the service also maps to the generic failure.
                    if (service.resetDevice(CloudDevice(configuration), configuration.correlationId))
                        CloudDeviceResetState.CLOUD_DEVICE_RESET_SUCCESSFUL
                    else
                        CloudDeviceResetState.ERROR_ON_RESET_DEVICE
                } catch (e: AuthenticationException) {
                    log.error(e, "Device reset refused")
                    // Only 403 means the user lacks the role. Any other code, for example 401,
                    // falls back to ERROR_ON_RESET_DEVICE.
                    if (e.errorCode == HTTP_FORBIDDEN) CloudDeviceResetState.ERROR_HAS_NO_ROLE else CloudDeviceResetState.ERROR_ON_RESET_DEVICE
                } catch (e: HttpErrorException) {
                    log.error(e, "Device reset failed")
                    // Only 503 is shown as maintenance. For example, 500 becomes
                    // ERROR_ON_RESET_DEVICE.
                    if (e.errorCode == HTTP_UNAVAILABLE) CloudDeviceResetState.ERROR_CLOUD_UNDER_MAINTENANCE else CloudDeviceResetState.ERROR_ON_RESET_DEVICE
                } catch (e: CloudException) {
                    log.error(e, "Device reset failed")
                    CloudDeviceResetState.ERROR_ON_RESET_DEVICE
                }
            }
            // This runs back on lifecycleScope's main dispatcher after withContext returns. If the
            // activity's lifecycle is destroyed first, the scope is cancelled and no state is set.
            activity.changeState(state)
        }
    }

    private companion object {
        val log = Logger2.LogTag(CloudDeviceResetControllerImpl::class.java)
        const val HTTP_FORBIDDEN = 403
        const val HTTP_UNAVAILABLE = 503
    }
}
