/*
 * Checks that NetworkAvailabilityMonitor posts NetworkAvailableEvent on an Otto Bus only when
 * availability changes, and only to subscribers still registered. A Listener records the events.
 * Two identical changes give one event. A change after unregistering still updates isAvailable but
 * does not reach the listener.
 */
package ch.evvarix.nfcapp.cloud.impl

import android.net.ConnectivityManager
import ch.evvarix.nfcapp.cloud.NetworkAvailableEvent
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NetworkAvailabilityMonitorTest {

    class Listener {
        val events = mutableListOf<NetworkAvailableEvent>()

        @Subscribe
        fun onEvent(event: NetworkAvailableEvent) {
            events += event
        }
    }

    @Test
    fun postsStateChangesOnTheBusToRegisteredSubscribersOnly() {
        val connectivityManager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val bus = Bus()
        val monitor = NetworkAvailabilityMonitor(connectivityManager, bus)
        val listener = Listener()
        bus.register(listener)
        val network = connectivityManager.activeNetwork!!

        monitor.onNetworkChanged(network, true)
        // Repeating the same state must not post again, so the list still holds one event.
        monitor.onNetworkChanged(network, true)
        assertEquals(listOf(NetworkAvailableEvent(true)), listener.events)

        bus.unregister(listener)
        // Unregistered, so this change to unavailable is not delivered, yet the monitor's own
        // state still switches.
        monitor.onNetworkChanged(network, false)
        assertFalse(monitor.isAvailable())
        assertEquals(1, listener.events.size)
    }
}
