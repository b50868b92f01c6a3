/*
 * Checks that the background user sync picks up a change made on the server. After signing in, the
 * test registers the same user again with a new first name. It then polls the stored user until
 * the name changes.
 */
package ch.evvarix.nfcapp.cloud.impl

import android.os.Looper
import ch.evvarix.nfcapp.cloud.CloudTestSetup.Companion.PASSWORD
import ch.evvarix.nfcapp.cloud.CloudTestSetup.Companion.USER
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ch.evvarix.nfcapp.cloud.CloudStandInTest
import ch.evvarix.nfcapp.cloud.signedInParts

/** The user sync the app schedules at start-up stores what the cloud now says about the signed-in user. */
@RunWith(RobolectricTestRunner::class)
class BackgroundUserSyncSchedulerTest : CloudStandInTest() {
    @Test
    fun userSyncRefreshesTheStoredUser() {
        val parts = signedInParts()
        assertEquals("Ann", parts.userPersistenceFacade.currentUser!!.firstName)

        // Same login and id as before, only with another first name.
        server.addUser(USER, PASSWORD, "user-1", USER, "Annie", "Example")
        shadowOf(Looper.getMainLooper()).idle()

        // Waits up to 1000 turns of 10 ms, about 10 seconds, and ends early once the name has
        // changed.
        for (i in 1..1000) {
            if (parts.userPersistenceFacade.currentUser!!.firstName == "Annie") break
            Thread.sleep(10)
        }
        assertEquals("Annie", parts.userPersistenceFacade.currentUser!!.firstName)
    }
}
