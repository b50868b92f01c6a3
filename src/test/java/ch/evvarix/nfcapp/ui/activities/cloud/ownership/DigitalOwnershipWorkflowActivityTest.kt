package ch.evvarix.nfcapp.ui.activities.cloud.ownership

import android.content.Intent
import android.net.ConnectivityManager
import ch.evvarix.nfcapp.application.ApplicationConfiguratorImpl
import ch.evvarix.nfcapp.application.VavapAssistantApplication
import ch.evvarix.nfcapp.cloud.CloudDevice
import ch.evvarix.nfcapp.cloud.CloudTestSetup.Companion.PASSWORD
import ch.evvarix.nfcapp.cloud.CloudTestSetup.Companion.USER
import ch.evvarix.nfcapp.cloud.impl.clearCloudTables
import ch.evvarix.nfcapp.ui.activities.tap
import correlation.CorrelationId
import org.junit.After
import org.junit.AfterClass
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
import ch.evvarix.nfcapp.ui.activities.waitFor
import ch.evvarix.nfcapp.ui.activities.readDevice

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

    @After
    fun clearDatabase() = clearCloudTables()

    @Test
    fun transferMovesTheDeviceToTheNewOwner() {
        val parts = ApplicationConfiguratorImpl().also { app.applicationComponent.injectConfigurator(it) }
        parts.cloudConnectorFactory.getCloudService()!!.login(USER, PASSWORD, CorrelationId())
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(connectivity.activeNetwork!!) }
        val configuration = readDevice("PROFILE_DDV_04_3E0022")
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
}
