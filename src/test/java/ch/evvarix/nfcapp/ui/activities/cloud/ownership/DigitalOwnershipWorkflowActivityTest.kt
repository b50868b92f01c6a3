package ch.evvarix.nfcapp.ui.activities.cloud.ownership

import android.content.Intent
import ch.evvarix.nfcapp.application.VavapAssistantApplication
import ch.evvarix.nfcapp.cloud.CloudDevice
import ch.evvarix.nfcapp.ui.activities.tap
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import ch.evvarix.nfcapp.R
import ownership.OwnershipWorkflowState
import ch.evvarix.nfcapp.ui.activities.waitFor
import ch.evvarix.nfcapp.ui.activities.readDevice
import ch.evvarix.nfcapp.cloud.CloudStandInTest
import ch.evvarix.nfcapp.cloud.signedInParts
import ch.evvarix.nfcapp.cloud.networkAvailable

@RunWith(RobolectricTestRunner::class)
class DigitalOwnershipWorkflowActivityTest : CloudStandInTest() {
    companion object {
        @BeforeClass
        @JvmStatic
        fun owner() {
            server.addGroupMember("group-7", "user-1", "CLOUD_DEVICE_OWNER")
        }
    }

    private val app = RuntimeEnvironment.getApplication() as VavapAssistantApplication

    @Test
    fun transferMovesTheDeviceToTheNewOwner() {
        signedInParts()
        networkAvailable()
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
