package ownership

import ch.evvarix.nfcapp.application.ApplicationConfiguratorImpl
import ch.evvarix.nfcapp.application.VavapAssistantApplication
import ch.evvarix.nfcapp.cloud.CloudTestSetup.Companion.PASSWORD
import ch.evvarix.nfcapp.cloud.CloudTestSetup.Companion.USER
import ch.evvarix.nfcapp.cloud.impl.clearCloudTables
import correlation.CorrelationId
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.cloud.CloudServerStandIn

/**
 * The transfer the ownership workflow's controller makes (CloudService.transferDevice, accepted at once
 * for an owner the user may accept for): the device moves to the new owner on the cloud stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class DeviceTransferTest {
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

    @After
    fun clearDatabase() = clearCloudTables()

    @Test
    fun acceptedTransferMovesTheDeviceToTheNewOwner() {
        val app = RuntimeEnvironment.getApplication() as VavapAssistantApplication
        val parts = ApplicationConfiguratorImpl().also { app.applicationComponent.injectConfigurator(it) }
        val cloud = parts.cloudConnectorFactory.getCloudService()!!
        cloud.login(USER, PASSWORD, CorrelationId())
        val deviceId = server.addDevice("0123-45-1234-0056", "E0040150A1B2C3D4", "0123-45-1234-0056")

        assertTrue(cloud.transferDevice("group-7", deviceId, true, true, CorrelationId()))

        assertEquals("group-7", server.deviceOwner(deviceId))
    }
}
