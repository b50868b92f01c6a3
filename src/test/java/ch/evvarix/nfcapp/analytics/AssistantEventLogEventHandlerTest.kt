package ch.evvarix.nfcapp.analytics

import android.net.ConnectivityManager
import android.os.Looper
import ch.evvarix.nfcapp.application.ApplicationConfiguratorImpl
import ch.evvarix.nfcapp.application.VavapAssistantApplication
import ch.evvarix.nfcapp.cloud.CloudTestSetup.Companion.PASSWORD
import ch.evvarix.nfcapp.cloud.CloudTestSetup.Companion.USER
import ch.evvarix.nfcapp.cloud.impl.clearCloudTables
import correlation.CorrelationId
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.cloud.CloudServerStandIn

/** An error the app logs becomes an event log request and reaches the cloud's client log once the network is there. */
@RunWith(RobolectricTestRunner::class)
class AssistantEventLogEventHandlerTest {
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
    fun loggedErrorReachesTheServerAsAnEventLogLine() {
        val app = RuntimeEnvironment.getApplication() as VavapAssistantApplication
        val parts = ApplicationConfiguratorImpl().also { app.applicationComponent.injectConfigurator(it) }
        parts.cloudConnectorFactory.getCloudService()!!.login(USER, PASSWORD, CorrelationId())

        parts.assistantEventLogEventHandler.onError(IllegalStateException("disk full"))
        val connectivityManager = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivityManager).networkCallbacks.forEach { it.onAvailable(connectivityManager.activeNetwork!!) }

        val end = System.currentTimeMillis() + 10_000
        while (server.clientLogs().isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        val line = server.clientLogs().single()
        assertTrue(line, line.startsWith("app/android-zoneEase-release/assistant-app-analytics\t"))
        assertTrue(line, line.contains("RUNTIME_ERROR") && line.contains("disk full"))
    }
}
