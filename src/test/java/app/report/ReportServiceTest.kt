package app.report

import app.device.config.AppSettings
import app.device.config.CloudEventLoggingSettings
import app.device.config.NfcDeviceCommunicator
import app.device.session.DeviceProfileTaskFactory
import ch.evvarix.nfcapp.application.ApplicationConfiguratorImpl
import ch.evvarix.nfcapp.application.VavapAssistantApplication
import ch.evvarix.nfcapp.cloud.CloudTestSetup.Companion.PASSWORD
import ch.evvarix.nfcapp.cloud.CloudTestSetup.Companion.USER
import ch.evvarix.nfcapp.cloud.impl.clearCloudTables
import ch.evvarix.nfcapp.di.component.DaggerVavapApplicationComponent
import ch.evvarix.nfcapp.model.raw.SerialNumber
import ch.evvarix.nfcapp.profile.createProfileFactory
import com.google.common.util.concurrent.MoreExecutors
import configuration.DeviceConfiguration2
import configuration.JavaScriptPreComputer
import correlation.CorrelationId
import logging.LogSettings
import nfc.DeviceFilter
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
import standin.device.DeviceStandIn
import task.TaskCallback
import task.TaskResult

/**
 * The reports the report screen shows, made by the app's ReportService as the component joins it:
 * the request reaches the cloud stand-in and the PDF comes back.
 */
@RunWith(RobolectricTestRunner::class)
class ReportServiceTest {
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
    private val serialNumber = SerialNumber(1, 23, 45, 1, 234, 0, 5, 6)

    @After
    fun clearDatabase() = clearCloudTables()

    @Test
    fun commissioningReportComesBackAsPdf() {
        val parts = ApplicationConfiguratorImpl().also { app.applicationComponent.injectConfigurator(it) }
        parts.cloudConnectorFactory.getCloudService()!!.login(USER, PASSWORD, CorrelationId())
        val reports = (app.applicationComponent as DaggerVavapApplicationComponent).reportService()

        val result = reports.generateCommissioningReport(readDevice(), CloudEventLoggingSettings.SimpleContext("showCommissioningReport"))

        val pdf = result.result!!.readBytes()
        assertEquals("%PDF", String(pdf, 0, 4))
        val request = server.requests().single { it.path == "/report/v1/reports/commissioning" }
        assertTrue(request.query, request.query.contains("sic=$serialNumber"))
    }

    /** The device (the device stand-in) read through the app's read command. */
    private fun readDevice(): DeviceConfiguration2 {
        val device = app.assets.open("profiles/PROFILE_DDV_04_3E0022.xml").use { DeviceStandIn.fromProfileXml(it, serialNumber, true) }
        val profiles = createProfileFactory(app)
        val settings = object : AppSettings {
            override val isDebugEnabled = false
            override val isCloudUploadEnabled = false
            override val isNfcEnabled = true
            override val deviceFilter = DeviceFilter { true }
            override val logSettings = LogSettings(false, false)
        }
        val devComm = NfcDeviceCommunicator(settings, profiles)
        assertTrue(devComm.handleNfcIntent(device.createTagIntent()))
        val direct = MoreExecutors.directExecutor()
        val command = DeviceProfileTaskFactory.newInstance(profiles, devComm, JavaScriptPreComputer(), MoreExecutors.newDirectExecutorService(), direct, direct)
        val results = mutableListOf<TaskResult<DeviceConfiguration2>>()
        command.execute(object : TaskCallback<DeviceConfiguration2> {
            override fun onComplete(result: TaskResult<DeviceConfiguration2>) {
                results += result
            }
        })
        return results.single().value
    }
}
