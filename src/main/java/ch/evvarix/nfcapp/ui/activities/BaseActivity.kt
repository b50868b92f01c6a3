/*
 * Gives every screen of the app a shared base: dependency injection, an app bar wired to a shared
 * status handler, and a listener on the event bus. Injection runs in onCreate before anything
 * else. The bus listener is built once in onCreate, registered in onResume and unregistered in
 * onPause, so bus events only reach a screen while it is in front. Each resume also refreshes the
 * status and the menu, and starts the system-logout flow when the user is not authenticated.
 * Layouts must contain the app bar, back button and build-version views that this class looks up.
 */
package ch.evvarix.nfcapp.ui.activities

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.application.ApplicationPreferences
import ch.evvarix.nfcapp.cloud.CloudRequest
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe
import injection.ActivityInjector
import javax.inject.Inject
import sync.SyncEventType

/**
 * Subclasses must call setContentView with a layout that has the views looked up here, because the
 * lookups assume they exist.
 */
abstract class BaseActivity : AppCompatActivity() {

    @Inject
    lateinit var prefs: ApplicationPreferences

    @Inject
    lateinit var actionBarHandler: StatusDelegate

    @Inject
    protected lateinit var eventBus: Bus

    /**
     * True between onResume and onPause; it is set after the bus listener is registered and
     * cleared before it is unregistered.
     */
    protected val isActivityResumed
        get() = resumed

    private var resumed = false

    /**
     * Created in onCreate and used with !! in onResume and onPause, so it must stay set from
     * onCreate on.
     */
    private var eventListener: ActivityMarker? = null

    private fun hideBuildVersion() {
        val buildVersionLayout = findViewById<ConstraintLayout>(R.id.build_version_identifier)
        clearPreferenceFlags()
        buildVersionLayout.visibility = View.INVISIBLE
    }

    private val environmentAbbreviations = mapOf(
        "local" to "loc",
        "preview" to "pre",
        "uat" to "uat",
        "production" to "prod",
        "development" to "dev"
    )

    private fun onBackButtonClicked(view: View) {
        onBackPressed()
    }

    private fun clearPreferenceFlags(): Boolean {
        prefs.isPreviewBannerShown()
        return false
    }

    /**
     * Invalidating the menu makes onCreateOptionsMenu run again, so the menu matches the status
     * just shown.
     */
    private fun showStatusAndRefresh() {
        actionBarHandler.showStatus(this)
        supportInvalidateOptionsMenu()
    }

    /**
     * Wraps the single request in an array so that subscribers get the same Array<CloudRequest>
     * type as from postCloudRequests.
     */
    fun postCloudRequest(cloudRequest: CloudRequest) {
        eventBus.post(arrayOf(cloudRequest))
    }

    fun postCloudRequests(cloudRequest: List<CloudRequest>) {
        eventBus.post(cloudRequest.toTypedArray())
    }

    fun requestLogout() {
        actionBarHandler.handleLogoutRequestedByUser(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so the injected fields are set before any later
        // lifecycle callback uses them.
        ActivityInjector.inject(this)
        super.onCreate(savedInstanceState)

        eventListener = object : ActivityMarker {

            @Subscribe
            fun onEvent(event: ActivityStatus) {
                // On a logout event, the system-logout notice is posted to the main looper, so it
                // runs after this handler returns; the status refresh below runs for every event.
                if (event.details == SyncEventType.LOG_OUT) {
                    val mainThreadHandler = Handler(Looper.getMainLooper())
                    mainThreadHandler.post {
                        actionBarHandler.notifyAboutLogoutBySystem(this@BaseActivity)
                    }
                }
                actionBarHandler.showStatus(this@BaseActivity)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // When a screen has disabled the menu, returning false leaves the app bar without a menu
        // and skips the handler.
        if (actionBarController.isMenuDisabled) return false
        return actionBarHandler.onCreateOptionsMenu(menu, this)
    }

    /** The app bar's menu. A screen that must not be left through it while it runs disables it. */
    val actionBarController = ActionBarController()

    inner class ActionBarController {
        var isMenuDisabled = false
            private set

        // Invalidating the menu makes onCreateOptionsMenu run again, so the new flag applies at
        // once.
        fun setDisabled(disabled: Boolean) {
            isMenuDisabled = disabled
            invalidateOptionsMenu()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return actionBarHandler.onOptionsItemSelected(item, this)
    }

    override fun onPause() {
        super.onPause()
        resumed = false
        eventBus.unregister(eventListener!!)
    }

    override fun onResume() {
        // The listener is registered before resumed is set, and the status is refreshed only after
        // the handler is initialized.
        super.onResume()
        // ensure the listener is registered
        eventBus.register(eventListener!!)
        resumed = true
        actionBarHandler.initialze()

        showStatusAndRefresh()
        if(!actionBarHandler.isUserAuthenticated()) {
            actionBarHandler.notifyAboutLogoutBySystem(this)
        }

        hideBuildVersion()
    }

    /**
     * Each layout must contain an app_bar Toolbar and a back_button view, or the lookups here
     * fail; the title is hidden and the back button routes to onBackPressed.
     */
    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        setSupportActionBar(findViewById<Toolbar>(R.id.app_bar))
        supportActionBar!!.setDisplayShowTitleEnabled(false)

        findViewById<View>(R.id.back_button).setOnClickListener {
            onBackButtonClicked(it)
        }
    }

}
