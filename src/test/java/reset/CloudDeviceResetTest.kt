package reset

import ch.evvarix.nfcapp.application.ApplicationConfiguratorImpl
import ch.evvarix.nfcapp.application.VavapAssistantApplication
import ch.evvarix.nfcapp.cloud.CloudDevice
import ch.evvarix.nfcapp.cloud.CloudService
import ch.evvarix.nfcapp.cloud.CloudTestSetup.Companion.PASSWORD
import ch.evvarix.nfcapp.cloud.CloudTestSetup.Companion.USER
import ch.evvarix.nfcapp.cloud.HttpCloudException
import ch.evvarix.nfcapp.cloud.impl.clearCloudTables
import ch.evvarix.cloud.server.clientapi.v3.to.DeviceMetadataV3
import correlation.CorrelationId
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.cloud.CloudServerStandIn

/**
 * The cloud device reset the reset screen's controller asks for (CloudService.resetDevice, as the app
 * signs in): the device's cloud data is cleared; a reset the cloud refuses changes nothing.
 */
@RunWith(RobolectricTestRunner::class)
class CloudDeviceResetTest {
    companion object {
        private lateinit var server: CloudServerStandIn
        private lateinit var deviceId: String
        private val device = CloudDevice().apply {
            setSerialNumber("0123-45-1234-0056")
            setNfcId("E0040150A1B2C3D4")
            setSic("0123-45-1234-0056")
        }

        @BeforeClass
        @JvmStatic
        fun cloud() {
            server = CloudServerStandIn().start().pointAppHere().addClient("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET")
                .addUser(USER, PASSWORD, "user-1", USER, "Ann", "Example")
            deviceId = server.addDevice(device.serialNumber, device.nfcId, device.sic)
        }

        @AfterClass
        @JvmStatic
        fun stop() = server.stop()
    }

    private lateinit var cloud: CloudService

    @Before
    fun signedInWithADeviceInTheCloud() {
        val app = RuntimeEnvironment.getApplication() as VavapAssistantApplication
        val parts = ApplicationConfiguratorImpl().also { app.applicationComponent.injectConfigurator(it) }
        cloud = parts.cloudConnectorFactory.getCloudService()!!
        cloud.login(USER, PASSWORD, CorrelationId())
        cloud.updateDeviceMetadata(deviceId, DeviceMetadataV3(mapOf("installationLocation" to "Room 1")), CorrelationId())
    }

    @After
    fun clearDatabase() = clearCloudTables()

    @Test
    fun resetClearsTheDevicesCloudData() {
        assertTrue(server.deviceMetadata(deviceId).contains("Room 1"))

        assertTrue(cloud.resetDevice(device, CorrelationId()))

        assertEquals("{}", server.deviceMetadata(deviceId))
    }

    @Test
    fun resetOfADeviceTheCloudDoesNotKnowIsRefusedAndChangesNothing() {
        val unknown = CloudDevice().apply {
            setSerialNumber("0999-99-9999-0099")
            setNfcId("E004015000000000")
            setSic("0999-99-9999-0099")
        }

        val refused = assertThrows(HttpCloudException::class.java) { cloud.resetDevice(unknown, CorrelationId()) }

        assertEquals(404, refused.errorCode)
        assertTrue(server.deviceMetadata(deviceId).contains("Room 1"))
    }
}
