/*
 * Checks that a device request sent while the phone is offline is kept in CloudRequestStore and
 * uploaded later by the background worker. The class uses the shared server from CloudStandInTest
 * and adds the project once. The test removes the active network, sends a SEND request through
 * CloudRequestSender and advances the main looper by 20 minutes. It expects nothing uploaded and
 * one stored request. It then restores the network, advances again, and expects the state on the
 * server and an empty store.
 */
package ch.evvarix.nfcapp.cloud.impl

import android.net.ConnectivityManager
import android.os.Looper
import ch.evvarix.nfcapp.application.VavapAssistantApplication
import ch.evvarix.nfcapp.cloud.CloudAction
import ch.evvarix.nfcapp.cloud.CloudRequest
import ch.evvarix.nfcapp.cloud.CloudTestSetup
import ch.evvarix.nfcapp.cloud.DeviceCloudRequest
import ch.evvarix.nfcapp.persistence.CloudRequestStore
import ch.evvarix.vavap.sitemodelV2.model.state.CommissioningState
import correlation.CorrelationId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sender.CloudRequestSender
import java.time.Duration
import ch.evvarix.nfcapp.cloud.CloudStandInTest
import ch.evvarix.nfcapp.cloud.signedInParts

/** A request handed on while there is no network waits for the upload worker, which sends it once the network is back. */
@RunWith(RobolectricTestRunner::class)
class BackgroundUploadSchedulerTest : CloudStandInTest() {
    companion object {
        @BeforeClass
        @JvmStatic
        fun project() {
            // Runs once for the class, so the project and its site device exist before any request
            // targets them.
            server.addProject(CloudTestSetup.PROJECT, "Project One", CloudTestSetup.SITE)
        }
    }

    @Test
    fun queuedRequestIsSentByTheUploadWorkerOnceTheNetworkIsThere() {
        val app = RuntimeEnvironment.getApplication() as VavapAssistantApplication
        val parts = signedInParts()
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // Kept before it is cleared, so the same network can be restored later.
        val network = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        // With no active network the request cannot go out and has to wait in the queue.
        connectivity.setActiveNetworkInfo(null)

        val request = DeviceCloudRequest(parts.cloudConnectorFactory.currentUser).apply {
            action = CloudAction.SEND
            productNumber = CloudTestSetup.PROJECT
            deviceId = CloudTestSetup.SITE_DEVICE
            deviceName = "c-1"
            commissioningState = CommissioningState.OK
            correlationIdValue = CorrelationId().value
        }
        CloudRequestSender(parts.eventBus).send(arrayOf<CloudRequest>(request))

        // Twenty minutes of main-looper time lets any scheduled upload attempt run while still
        // offline.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(20))
        // A null state on the server shows nothing was uploaded while offline.
        assertNull(server.deviceValue(CloudTestSetup.PROJECT, CloudTestSetup.SITE_DEVICE, "state"))
        val store = CloudRequestStore(CloudRequestEventLogger(parts.assistantEventLogEventHandler))
        // A separately built store still finds exactly one queued request for this user.
        assertEquals(1, store.getRequests(request.user, DeviceCloudRequest::class.java).size)

        connectivity.setActiveNetworkInfo(network)
        // The same 20 minutes again, now with a network, for the worker to send the queued
        // request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(20))
        assertEquals("OK", server.deviceValue(CloudTestSetup.PROJECT, CloudTestSetup.SITE_DEVICE, "state"))
        // Zero after sending: a request that reached the server is removed from the queue, not
        // kept to be sent again.
        assertEquals(0, store.getRequests(request.user, DeviceCloudRequest::class.java).size)
    }
}
