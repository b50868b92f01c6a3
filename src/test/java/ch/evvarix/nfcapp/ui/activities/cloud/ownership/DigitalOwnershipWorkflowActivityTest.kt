package ch.evvarix.nfcapp.ui.activities.cloud.ownership

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import app.device.config.AppSettings
import app.device.config.NfcDeviceCommunicator
import app.device.session.DeviceProfileTaskFactory
import ch.evvarix.nfcapp.application.ApplicationConfiguratorImpl
import ch.evvarix.nfcapp.application.VavapAssistantApplication
import ch.evvarix.nfcapp.cloud.CloudDevice
import ch.evvarix.nfcapp.cloud.CloudTestSetup.Companion.PASSWORD
import ch.evvarix.nfcapp.cloud.CloudTestSetup.Companion.USER
import ch.evvarix.nfcapp.cloud.impl.clearCloudTables
import ch.evvarix.nfcapp.model.raw.SerialNumber
import ch.evvarix.nfcapp.profile.createProfileFactory
import ch.evvarix.nfcapp.ui.activities.tap
import com.google.common.util.concurrent.MoreExecutors
import configuration.DeviceConfiguration2
import configuration.JavaScriptPreComputer
import correlation.CorrelationId
import logging.LogSettings
import nfc.DeviceFilter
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
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import ch.evvarix.nfcapp.R
import ownership.OwnershipWorkflowState
import standin.cloud.CloudServerStandIn
import standin.device.DeviceStandIn
import task.TaskCallback
import task.TaskResult
import ch.evvarix.nfcapp.ui.activities.waitFor

@RunWith(RobolectricTestRunner::class)
class DigitalOwnershipWorkflowActivityTest {
    companion object {
        private lateinit var server: CloudServerStandIn

        @BeforeClass
        @JvmStatic
        fun cloud() {
            server = CloudServerStandIn().start().pointAppHere().addClient("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET")
                .addUser(USER, PASSWORD, "user-1", USER, "Ann", "Example")
                .addGroupMember("group-7", "user-1", "CLOUD_DEVICE_OWNER")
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
    fun transferMovesTheDeviceToTheNewOwner() {
        val parts = ApplicationConfiguratorImpl().also { app.applicationComponent.injectConfigurator(it) }
        parts.cloudConnectorFactory.getCloudService()!!.login(USER, PASSWORD, CorrelationId())
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(connectivity.activeNetwork!!) }
        val configuration = readDevice()
        val device = CloudDevice(configuration)
        val deviceId = server.addDevice(device.serialNumber, device.nfcId, device.sic)

        val intent = Intent(app, DigitalOwnershipWorkflowActivity::class.java).putExtra("deviceConfiguration", configuration.serialize())
        val activity = Robolectric.buildActivity(DigitalOwnershipWorkflowActivity::class.java, intent).setup().get()
        val otherOwner = activity.findViewById<View>(R.id.claim_to_other_user_with_data)
        (otherOwner.parent as ViewGroup).getChildAt(2).let { it as EditText }.setText("group-7")
        otherOwner.findViewById<Button>(R.id.button_forward).performClick()
        waitFor { activity.stateHandler.state == OwnershipWorkflowState.WARN_DEVICE_DATA_WILL_NOT_BE_ACCESSABLE }
        // the warning's OK button
        activity.tap(R.id.button_forward)

        try { waitFor { server.deviceOwner(deviceId) == "group-7" } } catch (e: IllegalStateException) { throw AssertionError("state " + activity.stateHandler.state + " owner " + server.deviceOwner(deviceId) + " requests " + server.requests().map { it.method + " " + it.path }) }
    }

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
