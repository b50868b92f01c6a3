package ch.evvarix.nfcapp.cloud.impl

import android.os.Looper
import ch.evvarix.nfcapp.application.ApplicationConfiguratorImpl
import ch.evvarix.nfcapp.application.VavapAssistantApplication
import ch.evvarix.nfcapp.cloud.CloudTestSetup.Companion.PASSWORD
import ch.evvarix.nfcapp.cloud.CloudTestSetup.Companion.USER
import correlation.CorrelationId
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.cloud.CloudServerStandIn

/** The user sync the app schedules at start-up stores what the cloud now says about the signed-in user. */
@RunWith(RobolectricTestRunner::class)
class BackgroundUserSyncSchedulerTest {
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
    fun userSyncRefreshesTheStoredUser() {
        val app = RuntimeEnvironment.getApplication() as VavapAssistantApplication
        val parts = ApplicationConfiguratorImpl().also { app.applicationComponent.injectConfigurator(it) }
        parts.cloudConnectorFactory.getCloudService()!!.login(USER, PASSWORD, CorrelationId())
        assertEquals("Ann", parts.userPersistenceFacade.currentUser!!.firstName)

        server.addUser(USER, PASSWORD, "user-1", USER, "Annie", "Example")
        shadowOf(Looper.getMainLooper()).idle()

        for (i in 1..1000) {
            if (parts.userPersistenceFacade.currentUser!!.firstName == "Annie") break
            Thread.sleep(10)
        }
        assertEquals("Annie", parts.userPersistenceFacade.currentUser!!.firstName)
    }
}
