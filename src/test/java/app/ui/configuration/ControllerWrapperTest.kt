/*
 * Checks ControllerWrapper when a state change arrives while another state is still being entered.
 * The OwnershipView is a dynamic proxy that answers the availability and login checks with true,
 * records shown states and message resources, and switches the wrapper to the success state when
 * transfer progress is prepared.
 */
package app.ui.configuration

import app.ownership.OwnershipView
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.ui.activities.ActivityCapabilities
import org.junit.Assert.assertEquals
import org.junit.Test
import ownership.OwnershipWorkflowState
import java.lang.reflect.Proxy

class ControllerWrapperTest {

    /** The cloud answers the ownership claim before the transfer state's entry returns: the screen ends on "owner changed". */
    @Test
    fun aChangeMadeWhileAStateIsEnteredStands() {
        val shown = mutableListOf<ActivityCapabilities>()
        val messages = mutableListOf<Int?>()
        // lateinit lets the proxy's handler call a wrapper that is only built from the proxy
        // afterwards.
        lateinit var wrapper: ControllerWrapper
        val view = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(OwnershipView::class.java)) { _, method, args ->
            when (method.name) {
                "isCloudEnabled", "hasNetworkConnection", "isLoggedIn" -> return@newProxyInstance true
                "prepareTransferProgress" -> wrapper.changeState(OwnershipWorkflowState.OWNER_CHANGE_SUCCESSFUL)
                "setMessageViewVisible" -> messages += if (args[0] == true) args[1] as Int? else null
                "showState" -> shown += args[0] as ActivityCapabilities
            }
            // Apart from the three checks, every call on the proxy returns null.
            null
        } as OwnershipView
        wrapper = ControllerWrapper(view)

        wrapper.changeState(OwnershipWorkflowState.DEVICE_TRANSFER_IN_PROGRESS)

        assertEquals(OwnershipWorkflowState.OWNER_CHANGE_SUCCESSFUL, wrapper.state)
        // Only the final state reaches showState; the transfer state entered first is never shown.
        assertEquals(listOf(OwnershipWorkflowState.OWNER_CHANGE_SUCCESSFUL), shown)
        assertEquals(R.string.device_owner_management_owner_change_successful_message_html, messages.last())
    }
}
