package ch.evvarix.nfcapp.ui.activities.cloud.devicereset

import android.content.Intent
import android.net.ConnectivityManager
import ch.evvarix.cloud.server.clientapi.v3.to.DeviceMetadataV3
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.application.ApplicationConfiguratorImpl
import ch.evvarix.nfcapp.application.VavapAssistantApplication
import ch.evvarix.nfcapp.cloud.CloudDevice
import ch.evvarix.nfcapp.cloud.CloudTestSetup.Companion.PASSWORD
import ch.evvarix.nfcapp.cloud.CloudTestSetup.Companion.USER
import ch.evvarix.nfcapp.cloud.impl.clearCloudTables
import ch.evvarix.nfcapp.ui.activities.tap
import correlation.CorrelationId
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import reset.CloudDeviceResetState
import standin.cloud.CloudServerStandIn
import ch.evvarix.nfcapp.ui.activities.waitFor
import ch.evvarix.nfcapp.ui.activities.readDevice

@RunWith(RobolectricTestRunner::class)
class CloudDeviceResetActivityTest {
    companion object {
        private lateinit var server: CloudServerStandIn

        @BeforeClass
        @JvmStatic
        fun cloud() {
            server = CloudServerStandIn().start().pointAppHere().addClient("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET")
                .addUser(USER, PASSWORD, "user-1", USER, "Ann", "Example")
        }

        @AfterClass
        @JvmStatic
        fun stop() = server.stop()
    }

    private val app = RuntimeEnvironment.getApplication() as VavapAssistantApplication

    @After
    fun clearDatabase() = clearCloudTables()

    @Test
    fun resetClearsTheDevicesCloudData() {
        val parts = ApplicationConfiguratorImpl().also { app.applicationComponent.injectConfigurator(it) }
        val cloud = parts.cloudConnectorFactory.getCloudService()!!
        cloud.login(USER, PASSWORD, CorrelationId())
        val configuration = readDevice("PROFILE_DDV_04_3E0022")
        val device = CloudDevice(configuration)
        val deviceId = server.addDevice(device.serialNumber, device.nfcId, device.sic)
        cloud.updateDeviceMetadata(deviceId, DeviceMetadataV3(mapOf("installationLocation" to "Room 1")), CorrelationId())

        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(connectivity.activeNetwork!!) }
        val intent = Intent(app, CloudDeviceResetActivity::class.java).putExtra("deviceConfiguration", configuration.serialize())
        val activity = Robolectric.buildActivity(CloudDeviceResetActivity::class.java, intent).setup().get()
        assertEquals(CloudDeviceResetState.CLOUD_DEVICE_RESET_WARNING, activity.stateHandler.state)
        activity.tap(R.id.button_forward)

        waitFor { activity.stateHandler.state == CloudDeviceResetState.CLOUD_DEVICE_RESET_SUCCESSFUL }
        assertEquals("{}", server.deviceMetadata(deviceId))
    }

    @Test
    fun refusedResetShowsItsErrorAndChangesNothing() {
        val parts = ApplicationConfiguratorImpl().also { app.applicationComponent.injectConfigurator(it) }
        val cloud = parts.cloudConnectorFactory.getCloudService()!!
        cloud.login(USER, PASSWORD, CorrelationId())
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(connectivity.activeNetwork!!) }
        val otherDevice = server.addDevice("0999-99-9999-0099", "E004015000000000", "0999-99-9999-0099")
        cloud.updateDeviceMetadata(otherDevice, DeviceMetadataV3(mapOf("installationLocation" to "Room 2")), CorrelationId())

        // the device read is one the cloud doesn't know
        val intent = Intent(app, CloudDeviceResetActivity::class.java).putExtra("deviceConfiguration", readDevice("PROFILE_DDV_04_3E0022").serialize())
        val activity = Robolectric.buildActivity(CloudDeviceResetActivity::class.java, intent).setup().get()
        activity.tap(R.id.button_forward)

        waitFor { activity.stateHandler.state == CloudDeviceResetState.ERROR_ON_RESET_DEVICE }
        assertEquals(CloudDeviceResetState.ERROR_ON_RESET_DEVICE, activity.stateUi.currentState)
        assertEquals("{\"installationLocation\":\"Room 2\"}", server.deviceMetadata(otherDevice))
    }
}
