/*
 * Tracks a sync status for the action bar and menu, fed by status events from an Otto bus, and
 * shows it in each activity's status text view and progress bar. initialze must run first: it
 * creates the SyncStateTracker, seeds it from the current user's stored cloud requests, and then
 * registers on the bus. setStatus and showStatus both read the lateinit stateMachine. Reload,
 * error and success events rebuild the state from storage, while other events update the tracker
 * directly; a SYNCING event's code becomes the total used for progress. Both logout paths stop the
 * update watcher service, then wipe local project data and requests and open the login screen.
 */
package ch.evvarix.nfcapp.ui.activities

import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import app.projectsync.ConfigCache
import app.projectsync.SyncStateTracker
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.application.ApplicationPreferences
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory
import ch.evvarix.nfcapp.cloud.CloudRequestType
import ch.evvarix.nfcapp.cloud.DeviceCloudRequest
import ch.evvarix.nfcapp.cloud.LogoutHandler
import ch.evvarix.nfcapp.persistence.CloudRequestStore
import ch.evvarix.nfcapp.persistence.ProjectOverviewStore
import ch.evvarix.nfcapp.persistence.SiteProjectRepository
import ch.evvarix.nfcapp.persistence.UpdatedProjectsStore
import sync.SyncEventType
import sync.SyncEventType.RELOAD_FROM_DATABASE
import sync.SyncEventType.SYNCING
import sync.SyncEventType.SYNC_ERROR
import sync.SyncEventType.SYNC_REQUIRED
import sync.SyncEventType.SYNC_SUCCESS
import sync.SyncEventType.WRITE_REQUIRED
import ch.evvarix.nfcapp.ui.activities.cloud.CloudLoginActivity
import ch.evvarix.nfcapp.ui.activities.vavap.CloudSyncStateActivity
import ch.evvarix.nfcapp.ui.activities.vavap.ServerSentEventsObserverActivity
import ch.evvarix.nfcapp.ui.activities.vavap.UpdateWatcherService
import versioncheck.AppVersionChecker
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe

class ActionBarHandlerImpl(
    private val eventBus: Bus,
    private val projectOverviewPersistence: ProjectOverviewStore,
    private val sitePersistence: SiteProjectRepository,
    private val updatedProjectsPersistence: UpdatedProjectsStore,
    private val cloudRequestCache: ConfigCache,
    private val persistenceFacade: CloudRequestStore,
    private val cloudConnector: CloudConnectorFactory,
    private val appVersionChecker: AppVersionChecker,
    private val prefs: ApplicationPreferences,
    private val strategy: CloudRequestType<DeviceCloudRequest>,
    private val logoutHandler: LogoutHandler
) : StatusTextAnimator(), StatusDelegate, ActivityMarker {

    /**
     * Total request count taken from the code of the last SYNCING event. It is the denominator for
     * both the progress text and the progress bar, and logout resets it to 0.
     */
    private var initialCloudRequestCount = 0
    private lateinit var stateMachine: SyncStateTracker
    /**
     * Keeps loadInitialStatus from re-reading storage. Only setStatus (for reload-type events) and
     * afterLogout clear it.
     */
    private var isStatusInitialized = false
    /**
     * Makes initialze idempotent, so the tracker is created and the bus registration happens only
     * on the first call.
     */
    private var initialized = false

    override fun initialze() {
        if (initialized) {
            return
        }

        initialized = true

        // Created before loadInitialStatus and before registering, because both the seeding and
        // any event delivered through onEvent use the lateinit tracker.
        stateMachine = SyncStateTracker()

        loadInitialStatus()
        eventBus.register(this)
    }

    /**
     * Serializes changes to the shared tracker and to initialCloudRequestCount.
     */
    @Synchronized
    override fun setStatus(event: ActivityStatus) {
        // The event must carry details; a null throws here.
        val status = event.getDetails()!!

        if (isInitializationRequired(status)) {
            // The flag must be cleared first, or loadInitialStatus would return at once and keep
            // the old state.
            isStatusInitialized = false
            loadInitialStatus()
        } else {
            stateMachine.update(status)

            if (SYNCING === status) {
                // For example, a SYNCING event with code 5 makes the status read as tracker count
                // of 5.
                initialCloudRequestCount = event.getCode()
            }
        }
    }

    override fun notifyAboutLogoutBySystem(activity: BaseActivity) {
        // Stops the watcher service and runs the local cleanup on the activity's UI thread.
        activity.runOnUiThread {
            val intent = UpdateWatcherService.createStartIntent(activity)
            activity.stopService(intent)
            afterLogout(activity)
        }
    }

    override fun isUserAuthenticated(): Boolean {
        // Throws if the connector has no service.
        return cloudConnector.service!!.isLoggedIn
    }

    override fun handleLogoutRequestedByUser(activity: BaseActivity) {
        // The first callback stops the update watcher service, and the second clears local data
        // and opens the login screen.
        logoutHandler.logoutWithConfirmation(activity, {
            val intent = UpdateWatcherService.createStartIntent(activity)
            activity.stopService(intent)
        }, {
            afterLogout(activity)
        })
    }

    override fun showSettings(activity: Activity) {
        val intent = Intent(activity, SettingsActivity::class.java)
        // The caller extra names this class rather than the calling activity.
        intent.putExtra(
            "callerActivity",
            ActionBarHandlerImpl::class.java.name
        )
        activity.startActivity(intent)
    }

    /**
     * Otto subscriber; it routes bus events through the synchronized setStatus.
     */
    @Subscribe
    fun onEvent(event: ActivityStatus) {
        setStatus(event)
    }

    override fun onCreateOptionsMenu(menu: Menu, activity: Activity): Boolean {

        activity.menuInflater.inflate(R.menu.settings_menu, menu)
        setLogoutEntryVisibility(menu)
        setDebugActivitiesEntriesVisibilities(menu)
        // The status view is refreshed every time the menu is built.
        showStatus(activity)

        return true
    }

    override fun showStatus(activity: Activity) {
        activity.runOnUiThread {
            val state = stateMachine.getCurrentState()
            val textView = getStatusView(activity)
            textView.text = getTextForStatus(state!!, activity.resources)
            // The listener and colour are reset on every call and then set again per state.
            // Without this, a view that once showed an error would keep its highlight and click
            // handler.
            textView.setOnClickListener(null)
            textView.setTextColor(getRegularTextColor(activity))

            // Any running animation is stopped first, so only WRITE_REQUIRED ends up animated.
            endStatusTextAnimation()

            when (state) {
                WRITE_REQUIRED -> startStatusTextAnimation(activity)
                SYNC_ERROR -> {
                    textView.setTextColor(getHighlightColor(activity))
                    enableStatusClickListener(activity)
                }
                SYNC_REQUIRED -> enableStatusClickListener(activity)
                else -> {}
            }

            val progressBar =
                activity.findViewById<ProgressBar>(R.id.syncProgressBar)

            // The bar appears only for more than one request. For example, a count of 3 with an
            // initial total of 4 gives 75; with a single request the bar stays hidden. The > 1
            // check also keeps getSyncProgress from dividing by zero.
            if (state == SYNCING && initialCloudRequestCount > 1) {
                progressBar.progress = getSyncProgress(state)
                progressBar.visibility = View.VISIBLE
            } else {
                progressBar.visibility = View.GONE
            }

            addListener(textView)

            textView.visibility = View.VISIBLE
        }
    }

    /**
     * Returns false for unknown items so the activity's default handling can process them.
     */
    override fun onOptionsItemSelected(item: MenuItem, activity: BaseActivity): Boolean {

        val itemId = item.itemId
        if (itemId == R.id.action_showSettings) {
            showSettings(activity)
        } else if (itemId == R.id.action_contactSupport) {
            openSupportUrl(activity)
        } else if (itemId == R.id.action_logout) {
            handleLogoutRequestedByUser(activity)
        } else if (itemId == R.id.action_checkAppVersion) {
            appVersionChecker.showResult(activity)
        } else if (itemId == R.id.action_serverSentEventObserver) {
            startServerSentEventObserverActivity(activity)
        } else {
            return false
        }

        return true
    }

    private fun startServerSentEventObserverActivity(activity: Activity) {
        val intent = Intent(activity, ServerSentEventsObserverActivity::class.java)
        activity.startActivity(intent)
    }

    private fun afterLogout(pActivity: Activity) {
        // The three delete results are combined with and, so the toast appears if any one of them
        // reports false. Clearing requests and the cache is not part of that result.
        var result = sitePersistence.deleteAllProjects()
        result = result and projectOverviewPersistence.deleteOverview()
        result = result and updatedProjectsPersistence.deleteStorage()
        persistenceFacade.deleteAllRequests()
        cloudRequestCache.clear()
        // Clearing the flag and resetting the tracker lets the next loadInitialStatus rebuild the
        // state for whoever logs in next.
        isStatusInitialized = false
        stateMachine.reset()
        initialCloudRequestCount = 0

        if (!result) {
            Toast.makeText(
                pActivity.applicationContext,
                R.string.error_deleting_project_data,
                Toast.LENGTH_LONG
            ).show()
        }

        val intent = Intent(pActivity, CloudLoginActivity::class.java)
        // CLEAR_TOP removes activities above an existing login activity in the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        pActivity.startActivity(intent)
    }

    private fun loadInitialStatus() {
        if (isStatusInitialized) {
            return
        }

        val user = cloudConnector.user

        // Returns without setting the flag when no user is logged in, so a call after login can
        // still seed the state.
        if (user == null) {
            return
        } else {
            stateMachine.reset()
            isStatusInitialized = true
        }

        val allCloudRequests = persistenceFacade.findRequests(
            user,
            DeviceCloudRequest::class.java
        )

        // Find all pending and not synced requests
        val allNotSyncedRequests = allCloudRequests.filter {
            strategy.getRequestFilter().apply(it)
        }

        // Any request matching the strategy's request filter marks a sync as required.
        if (!allNotSyncedRequests.isEmpty()) {
            stateMachine.update(SYNC_REQUIRED)
        }

        val allErrorRequests = allCloudRequests.filter {
            strategy.getSuccessFilter().apply(it)
        }

        // Applied after SYNC_REQUIRED, so when both kinds of request exist the tracker receives
        // SYNC_ERROR last.
        if (!allErrorRequests.isEmpty()) {
            stateMachine.update(SYNC_ERROR)
        }
    }

    private fun enableStatusClickListener(activity: Activity) {
        // On CloudSyncStateActivity itself the click is cleared, so tapping the status does not
        // open that screen again.
        if (activity.javaClass != CloudSyncStateActivity::class.java) {
            setStatusClickListener {
                activity.startActivity(Intent(activity, CloudSyncStateActivity::class.java))
            }
        } else {
            setStatusClickListener(null)
        }
    }

    private fun getSyncProgress(status: SyncEventType): Int {
        val progress: Int

        if (status === SYNCING) {
            // Multiplies before dividing so integer division keeps precision; for example, 2 * 100
            // / 3 gives 66 rather than 0.
            progress = stateMachine.getCount() * TO_PERCENT / initialCloudRequestCount
        } else {
            progress = 0
        }

        return progress
    }

    private fun getTextForStatus(status: SyncEventType, r: Resources): CharSequence {
        val user = cloudConnector.user
        val accessToken = if (user == null) {
            null
        } else {
            user.accessToken
        }

        val text: CharSequence

        // Check if the user is logged in
        if (user == null || accessToken == null || accessToken.isEmpty()) {
            text = ""

        } else {
            when (status) {
                SYNCING -> {
                    val syncText = r.getString(R.string.sync_state_syncing)
                    // Fills the tracker count and the initial total into the syncing string, for
                    // example 2 and 5.
                    text = String.format(syncText, stateMachine.getCount(), initialCloudRequestCount)
                }
                WRITE_REQUIRED -> text = r.getText(R.string.status_text_write_required)
                SYNC_ERROR -> text = r.getText(R.string.sync_state_errors)
                SYNC_REQUIRED -> text = r.getText(R.string.sync_state_sync_required)
                else -> text = ""
            }
        }

        return text
    }

    /**
     * These states mean the tracker must be rebuilt from stored requests instead of being updated
     * with the event.
     */
    private fun isInitializationRequired(state: SyncEventType): Boolean {
        return when (state) {
            RELOAD_FROM_DATABASE,
            SYNC_ERROR,
            SYNC_SUCCESS -> true
            else -> false
        }
    }

    private fun setDebugActivitiesEntriesVisibilities(menu: Menu) {
        val itemCheckAppVersion =
            menu.findItem(R.id.action_checkAppVersion)
        val itemServerSentEventsObserver =
            menu.findItem(R.id.action_serverSentEventObserver)

        // Both debug entries follow the single cloud debug preference.
        if (prefs.isCloudDebugFeaturesEnabled) {
            itemCheckAppVersion.isVisible = true
            itemServerSentEventsObserver.isVisible = true
        } else {
            itemCheckAppVersion.isVisible = false
            itemServerSentEventsObserver.isVisible = false
        }
    }

    private fun setLogoutEntryVisibility(menu: Menu) {

        val itemLogout = menu.findItem(R.id.action_logout)

        val activeUser = cloudConnector.user

        if (activeUser != null) {
            // Appends the user's name to the inflated title as "title (first last)". Each menu
            // build inflates a fresh menu, so the name is added only once per menu.
            val title = String.format(
                "%s (%s %s)",
                itemLogout.title,
                activeUser.firstName,
                activeUser.lastName
            )
            itemLogout.title = title
            itemLogout.isVisible = true

        } else {
            itemLogout.isVisible = false
        }
    }

    companion object {

        /**
         * Scale factor that turns the count-to-total ratio into a percentage for the ProgressBar.
         */
        private const val TO_PERCENT = 100
    }
}
