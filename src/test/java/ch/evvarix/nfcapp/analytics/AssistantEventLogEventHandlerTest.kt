/*
 * Checks that an error handed to the event log handler reaches the server's client log once the
 * network is reported available. The test signs in through the app's own injected parts, then
 * polls for up to ten seconds, running the main looper between checks, until a client log line
 * arrives.
 */
package ch.evvarix.nfcapp.analytics

import android.os.Looper
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ch.evvarix.nfcapp.cloud.CloudStandInTest
import ch.evvarix.nfcapp.cloud.signedInParts
import ch.evvarix.nfcapp.cloud.networkAvailable

/** An error the app logs becomes an event log request and reaches the cloud's client log once the network is there. */
@RunWith(RobolectricTestRunner::class)
class AssistantEventLogEventHandlerTest : CloudStandInTest() {
    @Test
    fun loggedErrorReachesTheServerAsAnEventLogLine() {
        val parts = signedInParts()

        parts.assistantEventLogEventHandler.onError(IllegalStateException("disk full"))
        // The network callbacks hear of the network only after the error has been logged.
        networkAvailable()

        val end = System.currentTimeMillis() + 10_000
        while (server.clientLogs().isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        val line = server.clientLogs().single()
        // The line begins with a tab-ended prefix naming the app build and the analytics source.
        assertTrue(line, line.startsWith("app/android-zoneEase-release/assistant-app-analytics\t"))
        assertTrue(line, line.contains("RUNTIME_ERROR") && line.contains("disk full"))
    }
}
