package ch.evvarix.nfcapp.ui.activities.mid

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import app.device.config.AppSettings
import app.device.config.NfcDeviceCommunicator
import app.device.session.DeviceProfileTaskFactory
import ch.evvarix.nfcapp.application.ApplicationConfiguratorImpl
import ch.evvarix.nfcapp.application.VavapAssistantApplication
import ch.evvarix.nfcapp.cloud.CloudTestSetup.Companion.PASSWORD
import ch.evvarix.nfcapp.cloud.CloudTestSetup.Companion.USER
import ch.evvarix.nfcapp.cloud.impl.clearCloudTables
import ch.evvarix.nfcapp.model.raw.SerialNumber
import ch.evvarix.nfcapp.profile.createProfileFactory
import ch.evvarix.nfcapp.ui.activities.mid.activation.QuataDorActivity
import com.google.common.util.concurrent.MoreExecutors
import configuration.DeviceConfiguration2
import configuration.JavaScriptPreComputer
import correlation.CorrelationId
import logging.LogSettings
import nfc.DeviceFilter
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import quatador.MidWorkflowEvent
import standin.cloud.CloudServerStandIn
import standin.device.DeviceStandIn
import task.TaskCallback
import task.TaskResult
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class QuataDorActivityTest {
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
    private val device = app.assets.open("profiles/PROFILE_DDV_04_3E0026.xml")
        .use { DeviceStandIn.fromProfileXml(it, SerialNumber(1, 23, 45, 1, 234, 0, 5, 6), true) }

    @After
    fun clearDatabase() = clearCloudTables()

    /** Runs the main looper, its clock going on (the activation waits for the device), until [condition] holds. */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }

    @Test
    fun activationWritesTheMidSettingsAndShowsTheResult() {
        val parts = ApplicationConfiguratorImpl().also { app.applicationComponent.injectConfigurator(it) }
        parts.cloudConnectorFactory.getCloudService()!!.login(USER, PASSWORD, CorrelationId())
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(connectivity.activeNetwork!!) }

        val intent = Intent(app, QuataDorActivity::class.java).putExtra("deviceConfiguration", readDevice().serialize())
        val screen = Robolectric.buildActivity(QuataDorActivity::class.java, intent).setup()
        screen.newIntent(device.createTagIntent())
        val activity = screen.get()
        waitFor { activity.stateHandler.state == MidWorkflowEvent.MID_ACTIVATION_CONFIGURATION }
        activity.stateHandler.handleEvent(MidWorkflowEvent.MID_ACTIVATION_REVIEW)
        // the terms accepted, the write button
        activity.midController.setTermsAccepted(true)
        activity.stateHandler.handleEvent(MidWorkflowEvent.WRITING)

        waitFor { activity.stateHandler.state == MidWorkflowEvent.MID_ACTIVATION_RESULT_OK }
        assertArrayEquals(byteArrayOf(1), device.read(0x0051, 1))
        assertTrue(device.read(0x0054, 4).any { it != 0.toByte() })
    }

    private fun readDevice(): DeviceConfiguration2 {
        val profiles = createProfileFactory(app)
        val settings = object : AppSettings {
            override val isDebugEnabled = false
            override val isCloudUploadEnabled = false
            override val isNfcEnabled = true
            override val deviceFilter = DeviceFilter { true }
            override val logSettings = LogSettings(false, false)
        }
        val devComm = NfcDeviceCommunicator(settings, profiles)
        check(devComm.handleNfcIntent(device.createTagIntent()))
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
