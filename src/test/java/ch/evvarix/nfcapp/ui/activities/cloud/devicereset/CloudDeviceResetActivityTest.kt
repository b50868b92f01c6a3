/*
 * Runs CloudDeviceResetActivity on a serialized device configuration against the server that
 * CloudStandInTest provides. One test registers the device that was read, gives it metadata
 * through the signed-in cloud service, and expects the reset to empty that metadata to {}. The
 * other test registers only a different device and expects the reset to end in
 * ERROR_ON_RESET_DEVICE, with that device's metadata unchanged. Both tests start in the warning
 * state and go on with the forward button.
 */
package ch.evvarix.nfcapp.ui.activities.cloud.devicereset

import android.content.Intent
import ch.evvarix.cloud.server.clientapi.v3.to.DeviceMetadataV3
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.application.VavapAssistantApplication
import ch.evvarix.nfcapp.cloud.CloudDevice
import ch.evvarix.nfcapp.ui.activities.tap
import correlation.CorrelationId
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import reset.CloudDeviceResetState
import ch.evvarix.nfcapp.ui.activities.waitFor
import ch.evvarix.nfcapp.ui.activities.readDevice
import ch.evvarix.nfcapp.cloud.CloudStandInTest
import ch.evvarix.nfcapp.cloud.networkAvailable
import ch.evvarix.nfcapp.cloud.signedInParts

@RunWith(RobolectricTestRunner::class)
class CloudDeviceResetActivityTest : CloudStandInTest() {
    private val app = RuntimeEnvironment.getApplication() as VavapAssistantApplication

    @Test
    fun resetClearsTheDevicesCloudData() {
        // Signing in first provides a cloud service. The !! fails the test at once if the factory
        // returns none.
        val cloud = signedInParts().cloudConnectorFactory.getCloudService()!!
        val configuration = readDevice("PROFILE_DDV_04_3E0022")
        val device = CloudDevice(configuration)
        // The server learns the device under the serial number, NFC id and SIC that CloudDevice
        // derives from the configuration that was read.
        val deviceId = server.addDevice(device.serialNumber, device.nfcId, device.sic)
        // Non-empty metadata gives the reset something visible to clear.
        cloud.updateDeviceMetadata(deviceId, DeviceMetadataV3(mapOf("installationLocation" to "Room 1")), CorrelationId())

        networkAvailable()
        // The activity receives the device as its serialized configuration under the
        // deviceConfiguration extra.
        val intent = Intent(app, CloudDeviceResetActivity::class.java).putExtra("deviceConfiguration", configuration.serialize())
        val activity = Robolectric.buildActivity(CloudDeviceResetActivity::class.java, intent).setup().get()
        // Nothing is sent until the user confirms this warning.
        assertEquals(CloudDeviceResetState.CLOUD_DEVICE_RESET_WARNING, activity.stateHandler.state)
        activity.tap(R.id.button_forward)

        waitFor { activity.stateHandler.state == CloudDeviceResetState.CLOUD_DEVICE_RESET_SUCCESSFUL }
        // A cleared device reads back as the empty JSON object.
        assertEquals("{}", server.deviceMetadata(deviceId))
    }

    @Test
    fun refusedResetShowsItsErrorAndChangesNothing() {
        val cloud = signedInParts().cloudConnectorFactory.getCloudService()!!
        networkAvailable()
        // This registers a device whose serial number, NFC id and SIC differ from the device that
        // was read. Its metadata is what must survive the failed reset.
        val otherDevice = server.addDevice("0999-99-9999-0099", "E004015000000000", "0999-99-9999-0099")
        cloud.updateDeviceMetadata(otherDevice, DeviceMetadataV3(mapOf("installationLocation" to "Room 2")), CorrelationId())

        // the device read is one the cloud doesn't know
        val intent = Intent(app, CloudDeviceResetActivity::class.java).putExtra("deviceConfiguration", readDevice("PROFILE_DDV_04_3E0022").serialize())
        val activity = Robolectric.buildActivity(CloudDeviceResetActivity::class.java, intent).setup().get()
        activity.tap(R.id.button_forward)

        waitFor { activity.stateHandler.state == CloudDeviceResetState.ERROR_ON_RESET_DEVICE }
        // Both the state handler and the state shown in the UI must have reached the error.
        assertEquals(CloudDeviceResetState.ERROR_ON_RESET_DEVICE, activity.stateUi.currentState)
        // The other device still holds exactly the metadata it was given above.
        assertEquals("{\"installationLocation\":\"Room 2\"}", server.deviceMetadata(otherDevice))
    }
}
