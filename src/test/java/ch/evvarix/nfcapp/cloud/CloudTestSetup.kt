package ch.evvarix.nfcapp.cloud

import android.app.Application
import app.auth.AuthErrorHandler
import app.auth.AuthSettings
import ch.evvarix.cloud.server.clientapi.v3.client.ClientApiV3Client
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler
import ch.evvarix.nfcapp.cloud.impl.ApiCredential
import ch.evvarix.nfcapp.cloud.impl.CloudService as KeyStoreFactory
import ch.evvarix.nfcapp.cloud.impl.CloudUser
import ch.evvarix.nfcapp.cloud.impl.OAuthCloudApiFactory
import ch.evvarix.nfcapp.cloud.impl.ProjectApi
import ch.evvarix.nfcapp.persistence.CloudPropertyDefinitions
import ch.evvarix.nfcapp.persistence.UserStore
import com.raizlabs.android.dbflow.config.DatabaseConfig
import com.raizlabs.android.dbflow.config.FlowConfig
import com.raizlabs.android.dbflow.config.FlowManager
import com.raizlabs.android.dbflow.sql.language.SQLite
import com.squareup.otto.Bus
import com.squareup.otto.ThreadEnforcer
import org.robolectric.RuntimeEnvironment
import standin.cloud.CloudServerStandIn
import android.net.ConnectivityManager
import ch.evvarix.nfcapp.application.ApplicationConfiguratorImpl
import ch.evvarix.nfcapp.application.VavapAssistantApplication
import ch.evvarix.nfcapp.cloud.CloudTestSetup.Companion.PASSWORD
import ch.evvarix.nfcapp.cloud.CloudTestSetup.Companion.USER
import correlation.CorrelationId
import org.junit.After
import org.junit.AfterClass
import org.junit.BeforeClass
import org.robolectric.Shadows.shadowOf

/**
 * The cloud side as AppConfigurator and ApplicationConfiguratorImpl.setupCloudConnection join it (key store on every
 * endpoint, the ApplicationDatabase, one AuthSettings for the client and project API factories, ProjectCloudApi
 * registered with the CloudConnectorFactory), pointed at the cloud stand-in by its setting.
 */
class CloudTestSetup {
    val context: Application = RuntimeEnvironment.getApplication()
    val server: CloudServerStandIn = CloudServerStandIn().start().pointAppHere()
        .addClient("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET")
        .addUser(USER, PASSWORD, "user-1", USER, "Ann", "Example", "METERING_COMMISSIONER")
    val eventBus = Bus(ThreadEnforcer.ANY)
    val eventLog = object : AssistantEventLogEventHandler {}
    val online = object : CloudAvailability {
        override fun isAvailable() = true
        override fun start(context: android.content.Context) {}
    }
    val userStore: UserStore
    val projectCloudApi: ProjectCloudApi
    val connectorFactory = CloudConnectorFactory()

    init {
        val keyStore = KeyStoreFactory(context).createKeyStore(R.raw.keystore)!!
        for (endpoint in CloudEndpoint.values()) {
            endpoint.keyStore = keyStore
        }
        FlowManager.init(FlowConfig.Builder(context)
            .addDatabaseConfig(DatabaseConfig.Builder(CloudPropertyDefinitions::class.java).build())
            .build())
        clearCloudTables()
        userStore = UserStore()
        val authErrorHandler = AuthErrorHandler(eventBus, eventLog)
        val authSettings = AuthSettings("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET", CloudEndpoint.DEFAULT.auth0Url,
            CloudEndpoint.DEFAULT.auth0Audience, SCOPE)
        val clientApi = OAuthCloudApiFactory(CloudEndpoint.DEFAULT, authSettings, "/api/v3", ClientApiV3Client::class.java, authErrorHandler)
        val projectApi = OAuthCloudApiFactory(CloudEndpoint.DEFAULT, authSettings, "/vavap/api/v1", ProjectApi::class.java, authErrorHandler)
        projectCloudApi = ProjectCloudApi(clientApi, online, projectApi, userStore, eventBus)
        connectorFactory.register(ProjectCloudApi::class.java, projectCloudApi)
        connectorFactory.registerProjectApi(projectCloudApi)
        connectorFactory.setEndpoint(CloudEndpoint.DEFAULT)
    }

    fun addProject() {
        server.addProject(PROJECT, "Project One", SITE)
    }

    fun stop() {
        server.stop()
        clearCloudTables()
    }

    companion object {
        const val USER = "ann@example.com"
        const val PASSWORD = "secret"
        const val PROJECT = "P1"
        const val SITE_DEVICE = "vav-1"
        /** ApplicationConfiguratorImpl.SCOPE */
        const val SCOPE = "offline_access email openid profile public.read public.write mobilebroker"

        /** A site with one building, one room and one VAV controller installed in it. */
        val SITE = """
            {"siteMetadata":{"id":"s-1","projectId":"P1","name":"Project One","version":"1"},
             "siteStructure":{"metadata":{"id":"structure-1"},
               "data":[{"id":"n-site","name":"Site","nodeType":"SITE","children":[
                 {"id":"n-building","name":"Building A","nodeType":"BUILDING","children":[
                   {"id":"n-room","name":"Room 1","nodeType":"ROOM","children":[]}]}]}]},
             "deviceModel":{"metadata":{"id":"model-1"},
               "deviceTypes":[{"id":"t-1","name":"VAV","dataprofile":"vav-profile"}],
               "deviceConfigurations":[{"id":"c-1","deviceTypeId":"t-1","parameters":[{"key":"airflow","value":"120"}]}],
               "devices":[{"id":"vav-1","name":"VAV 1","deviceConfigurationId":"c-1","installedAtNodeId":"n-room"}]},
             "dynamicData":[]}
        """.trimIndent()
    }
}

/** FlowManager keeps the app's databases for the whole test run: the tests that sign in leave no user or request behind. */
fun clearCloudTables() {
    for (table in listOf(DeviceCloudRequest::class.java, CloudRequest::class.java, ApiCredential::class.java, CloudUser::class.java)) {
        SQLite.delete().from(table).execute()
    }
}

/**
 * A test of the app against the cloud stand-in (the app's client, USER signed up), started once for the test class;
 * the app's database is emptied after each test.
 */
abstract class CloudStandInTest {
    companion object {
        lateinit var server: CloudServerStandIn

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
}

/** The app's parts (ApplicationConfiguratorImpl as the component injects it), signed in to the cloud as USER. */
fun signedInParts(): ApplicationConfiguratorImpl {
    val app = RuntimeEnvironment.getApplication() as VavapAssistantApplication
    val parts = ApplicationConfiguratorImpl().also { app.applicationComponent.injectConfigurator(it) }
    parts.cloudConnectorFactory.getCloudService()!!.login(USER, PASSWORD, CorrelationId())
    return parts
}

/** The network is there: the network callbacks the app registered hear of it. */
fun networkAvailable() {
    val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
    shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(connectivity.activeNetwork!!) }
}

/** The network drops and comes back: the app hears it lost, then available again. */
fun networkComesBack() {
    val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
    shadowOf(connectivity).networkCallbacks.forEach { it.onLost(connectivity.activeNetwork!!) }
    networkAvailable()
}
