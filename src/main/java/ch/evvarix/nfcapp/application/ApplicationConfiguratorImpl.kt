/*
 * Prepares the app at startup. It fills its lateinit fields through dependency injection, then
 * runs a one-time SQLCipher 3 to 4 migration of the app database, then runs the base
 * configuration. After that it builds OAuth-backed cloud clients and registers them with the
 * shared CloudConnectorFactory. Last, it restarts the background schedulers and starts network
 * monitoring. The order in configure matters because every private setup step reads fields or the
 * context that configure sets first.
 */
package ch.evvarix.nfcapp.application

import android.content.Context
import app.auth.AuthErrorHandler
import app.auth.AuthSettings
import versioncheck.CloudApiConnector
import versioncheck.VersionCheckApiClient
import ch.evvarix.cloud.server.clientapi.v3.client.ClientApiV3Client
import ch.evvarix.nfcapp.cloud.CloudAvailability
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory
import ch.evvarix.nfcapp.cloud.CloudEndpoint
import ch.evvarix.nfcapp.cloud.CloudReportClient
import ch.evvarix.nfcapp.cloud.CloudReportService
import ch.evvarix.nfcapp.cloud.ProjectCloudApi
import ch.evvarix.nfcapp.cloud.impl.BackgroundCloudStatusInfoScheduler
import ch.evvarix.nfcapp.cloud.impl.BackgroundUserSyncScheduler
import ch.evvarix.nfcapp.cloud.impl.OAuthCloudApiFactory
import ch.evvarix.nfcapp.cloud.impl.ProjectApi
import ch.evvarix.nfcapp.cloud.report.gen.ReportsApi
import ch.evvarix.nfcapp.cloud.report.gen.VersionCheckerApi
import ch.evvarix.nfcapp.persistence.DatabaseKeyProvider
import ch.evvarix.nfcapp.persistence.UserStore
import ch.ergon.android.util.Logger2
import com.squareup.otto.Bus

class ApplicationConfiguratorImpl : AppConfigurator() {

    companion object {
        private val LOG = Logger2.LogTag(ApplicationConfiguratorImpl::class.java)

        /**
         * Space-separated scope list, used as the last AuthSettings argument, so all three OAuth
         * factories request the same scopes.
         */
        const val SCOPE = "offline_access email openid profile public.read public.write mobilebroker"

        private const val CLOUD_STATUS_API_BASE_PATH = ""
        /**
         * Each base path is paired with an endpoint; the client and project APIs share the DEFAULT
         * endpoint and differ only by this path.
         */
        private const val CLIENT_API_BASE_PATH = "/api/v3"
        private const val REPORT_API_BASE_PATH = ""
        private const val VERSION_CHECKER_API_BASE_PATH = "/version-checker/"
        private const val BACKEND_API_BASE_PATH = "/vavap/api/v1"
    }

    /**
     * These are filled by injectConfigurator in configure; reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var applicationPreferences: ApplicationPreferences
    lateinit var cloudConnectorFactory: CloudConnectorFactory
    lateinit var networkStateListener: CloudAvailability
    lateinit var oAuthErrorHandler: AuthErrorHandler
    lateinit var backgroundCloudMaintenanceInfoScheduler: BackgroundCloudStatusInfoScheduler
    lateinit var backgroundUserSyncScheduler: BackgroundUserSyncScheduler
    lateinit var userPersistenceFacade: UserStore
    lateinit var eventBus: Bus
    lateinit var cloudRequestExecutor: CloudReportService
    /**
     * Set in configure before setupCloudConnection, which hands it to CloudReportClient.
     */
    private lateinit var context: Context

    /**
     * The version check client is registered on the factory through its own method, apart from the
     * OAuth clients.
     */
    private fun setUpVersionCheckerApi() {
        val connector = CloudApiConnector(
            CloudEndpoint.VERSION_CHECKER_API,
            VERSION_CHECKER_API_BASE_PATH,
            VersionCheckerApi::class.java
        )
        val client = VersionCheckApiClient(connector)
        cloudConnectorFactory.registerVersionCheckClient(client)
    }

    /**
     * All three factories share one AuthSettings and error handler. ProjectCloudApi receives both
     * DEFAULT-endpoint factories, and CloudReportClient receives the REPORT factory plus that
     * ProjectCloudApi.
     */
    private fun setupCloudConnection() {
        val clientEndPoint = CloudEndpoint.DEFAULT
        val reportsEndpoint = CloudEndpoint.REPORT
        val authSettings = AuthSettings(
            "YOUR_CLIENT_ID",
            "YOUR_CLIENT_SECRET",
            clientEndPoint.auth0Url,
            clientEndPoint.auth0Audience,
            SCOPE
        )
        val cloudApiFactory = OAuthCloudApiFactory(
            clientEndPoint,
            authSettings,
            CLIENT_API_BASE_PATH,
            ClientApiV3Client::class.java,
            oAuthErrorHandler
        )
        val cloudApi = OAuthCloudApiFactory(
            clientEndPoint,
            authSettings,
            BACKEND_API_BASE_PATH,
            ProjectApi::class.java,
            oAuthErrorHandler
        )
        val reportApi = OAuthCloudApiFactory(
            reportsEndpoint,
            authSettings,
            REPORT_API_BASE_PATH,
            ReportsApi::class.java,
            oAuthErrorHandler
        )
        val projectCloudApi = ProjectCloudApi(
            cloudApiFactory,
            networkStateListener,
            cloudApi,
            userPersistenceFacade,
            eventBus
        )
        val cloudReportClient = CloudReportClient(reportApi, cloudConnectorFactory, projectCloudApi, context)
        // The same ProjectCloudApi is registered twice: once keyed by its class, and once through
        // the dedicated project API slot.
        cloudConnectorFactory.register(ProjectCloudApi::class.java, projectCloudApi)
        cloudConnectorFactory.registerProjectApi(projectCloudApi)
        cloudConnectorFactory.registerReportClient(cloudReportClient)
        cloudConnectorFactory.setEndpoint(clientEndPoint)
    }

    /**
     * Migrates an existing SQLCipher 3 database to the SQLCipher 4 format.
     * The migration is marked as done even if it fails.
     */
    private fun updateToSQLCipher4(context: Context) {
        // The flag is written in finally, so a failed migration is not retried on the next launch.
        try {
            val dbFilePath = context.getDatabasePath("ApplicationDatabase.db")
            if (dbFilePath.exists()) {
                // opening the database with the migration hook upgrades it in place
                net.sqlcipher.database.SQLiteDatabase.loadLibs(context)
                val db = net.sqlcipher.database.SQLiteDatabase.openOrCreateDatabase(
                    /* file */ dbFilePath,
                    /* password */ DatabaseKeyProvider.loadDatabaseKey(context),
                    /* factory */ null,
                    /* hook */
                    CipherMigrationHook()
                )
                // Opening the database was needed only to run the hook, so it is closed at once.
                db.close()
            }
        } catch (e: Exception) {
            LOG.debug(e, "unable to migrate mysql cipher. database most likely will be recreated.")
        } finally {
            applicationPreferences.setBooleanPreference("ch.evvarix.nfcapp.mysql_cipher_3_to_4_migrated", true)
        }
    }

    /**
     * Injection comes first because the migration check already reads applicationPreferences.
     */
    override fun configure(context: Context) {
        val vavapApplication = context as VavapAssistantApplication
        vavapApplication.applicationComponent.injectConfigurator(this)
        this.context = context

        // With the key missing or false, the migration is attempted; afterwards it is always true,
        // so the migration runs at most once.
        if (!applicationPreferences.getBooleanPreference("ch.evvarix.nfcapp.mysql_cipher_3_to_4_migrated")) {
            updateToSQLCipher4(context)
        }

        super.configure(context)

        setupCloudConnection()
        setUpVersionCheckerApi()
        // The schedulers are restarted only after the cloud clients are registered on the factory.
        backgroundCloudMaintenanceInfoScheduler.restart()
        backgroundUserSyncScheduler.restart()
        networkStateListener.start(context)
    }

    /**
     * SQLCipher calls preKey before the key is applied and postKey after it. Only postKey acts,
     * because cipher_migrate needs the keyed connection.
     */
    class CipherMigrationHook : net.sqlcipher.database.SQLiteDatabaseHook {
        override fun preKey(database: net.sqlcipher.database.SQLiteDatabase) {
            // no op.
        }

        override fun postKey(database: net.sqlcipher.database.SQLiteDatabase) {
            database.rawExecSQL("PRAGMA cipher_migrate;")
        }
    }


}
