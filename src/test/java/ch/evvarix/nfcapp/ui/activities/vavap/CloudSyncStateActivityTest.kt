/*
 * Checks that a configuration written while the cloud is down stays queued, and that the sync
 * state screen lists it. The companion starts the cloud once for the class through
 * VavapTestApp.startCloud. The clean method empties the app's cloud tables after each test, so a
 * request queued by one test does not show up in the next. The test signs in, opens VAV 1, writes
 * to a held box, and only then opens CloudSyncStateActivity.
 */
package ch.evvarix.nfcapp.ui.activities.vavap

import android.view.View
import android.widget.ListView
import android.widget.TextView
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.model.raw.SerialNumber
import ch.evvarix.nfcapp.ui.activities.VavapTransmitActivity
import ch.evvarix.nfcapp.ui.activities.WriteState
import ch.evvarix.nfcapp.ui.activities.waitFor
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.cloud.CloudServerStandIn
import ch.evvarix.nfcapp.cloud.clearCloudTables

/** Requests the upload could not send (the cloud went away after sign-in) wait on the sync state screen, named by their box. */
@RunWith(RobolectricTestRunner::class)
class CloudSyncStateActivityTest {
    companion object {
        private lateinit var cloud: CloudServerStandIn

        @BeforeClass @JvmStatic
        fun start() { cloud = VavapTestApp.startCloud() }
    }

    @After
    fun clean() = clearCloudTables()

    @Test
    fun unsentRequestsAreListedByTheirBox() {
        val leaf = VavapTestApp.openVav1()
        // The cloud is stopped after sign-in, so the write to the box can still reach SUCCESS
        // while its upload cannot be sent.
        cloud.stop()
        leaf.findViewById<View>(R.id.button_write_configuration).performClick()
        val transmit = VavapTestApp.startFor(leaf, "ch.evvarix.nfcapp.ACTION_TRANSMIT", VavapTransmitActivity::class.java)
        transmit.newIntent(VavapTestApp.device(SerialNumber(1, 23, 45, 1, 234, 0, 5, 9)).createTagIntent())
        waitFor { transmit.get().stateUi.currentState == WriteState.SUCCESS }

        val syncState = VavapTestApp.open(CloudSyncStateActivity::class.java)
        val list = syncState.findViewById<ListView>(R.id.cloud_sync_state_list_view)

        // The subtitle is built from the adapter's own row count and 0, so this check holds for
        // any number of listed rows.
        assertEquals(syncState.getString(R.string.sync_state_subtitle, list.adapter.count, 0),
            syncState.findViewById<TextView>(R.id.header_subtitle).text.toString())
        assertEquals("Box VAV 1", list.adapter.getView(0, null, list).findViewById<TextView>(R.id.listItemTitle).text.toString())
    }
}
