/*
 * Sets the app up at start: configure loads a keystore from a raw resource and gives it to every
 * CloudEndpoint, then initialises DBFlow, then fills in default preference values. The database is
 * opened through a DatabaseKeyProvider helper. If a native library can't be linked, DBFlow starts
 * without that config. If any other exception escapes, it is reported, the database file is
 * deleted and setup runs once more. Both lateinit fields must be assigned before configure is
 * called.
 */
package ch.evvarix.nfcapp.application

import androidx.preference.PreferenceManager
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.analytics.AssistantEventLogEntry
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler
import ch.evvarix.nfcapp.cloud.CloudEndpoint
import ch.evvarix.nfcapp.cloud.impl.CloudService
import ch.evvarix.nfcapp.persistence.CloudPropertyDefinitions
import ch.evvarix.nfcapp.persistence.DatabaseKeyProvider
import ch.ergon.android.util.Logger2
import android.content.Context
import com.raizlabs.android.dbflow.config.DatabaseConfig
import com.raizlabs.android.dbflow.config.FlowConfig
import com.raizlabs.android.dbflow.config.FlowManager
import appconfig.ApplicationConfigurator

open class AppConfigurator : ApplicationConfigurator {
    companion object {
        private val LOG = Logger2.LogTag(AppConfigurator::class.java)
    }

    /**
     * Reading this lateinit field before it is assigned throws
     * UninitializedPropertyAccessException, and setupKeyStore reads it first.
     */
    lateinit var keyStoreFactory: CloudService
    lateinit var assistantEventLogEventHandler: AssistantEventLogEventHandler

    private fun initDatabase(context: Context) {
        try {
            val databaseConfig = DatabaseConfig.Builder(CloudPropertyDefinitions::class.java)
                    .openHelper { databaseDefinition, helperListener -> DatabaseKeyProvider(context, databaseDefinition, helperListener) }
                    .build()
            FlowManager.init(FlowConfig.Builder(context)
                    .openDatabasesOnInit(true)
                    .addDatabaseConfig(databaseConfig)
                    .build())
        } catch (e: UnsatisfiedLinkError) {
            // Falls back to DBFlow without the CloudPropertyDefinitions config, so configure goes
            // on instead of failing.
            LOG.warn("Could not setup DB")
            FlowManager.init(FlowConfig.Builder(context)
                    .openDatabasesOnInit(true)
                    .build())
        }
    }

    private fun setupDatabase(context: Context) {
        try {
            initDatabase(context)
        } catch (e: Exception) {
            LOG.warn("Could not init DB, recreate")

            // Only one retry: a second failure after the file is deleted is not caught and leaves
            // configure.
            assistantEventLogEventHandler.onEventError(AssistantEventLogEntry.EventId.RUNTIME_ERROR, e)

            // if this fails, then recreate the database.
            val databaseName = FlowManager.getDatabase("ApplicationDatabase").databaseFileName
            context.deleteDatabase(databaseName)

            // and try again
            initDatabase(context)
        }
    }

    private fun setupKeyStore() {
        val keyStore = keyStoreFactory.createKeyStore(R.raw.keystore)
                ?: throw IllegalArgumentException("configuration error: keystore required but could not be created")

        for (endpoint in CloudEndpoint.values()) {
            endpoint.keyStore = keyStore
        }
    }

    /**
     * setDefaultValues writes values from R.xml.settings only for keys that have none yet, so
     * saved choices stay.
     */
    override fun configure(context: Context) {
        setupKeyStore()
        setupDatabase(context)

        PreferenceManager.setDefaultValues(context, R.xml.settings, true)
    }
}
