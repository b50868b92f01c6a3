/*
 * Shows the list of site projects and routes the user either into a project or into a no-project
 * configuration check. On every resume it first asks the server-sync task to run, and then loads
 * the local project map, whatever the sync result was. The result goes through projectsCallback,
 * which fills the list and may open an update dialog. Local broadcasts from UpdateWatcherService
 * trigger reloads or a structure-update dialog. These broadcasts are acted on only while the
 * screen is resumed and no dialog is showing. Opening a project writes it into the shared
 * SiteStateHolder before SiteNodeActivity starts.
 */
package ch.evvarix.nfcapp.ui.activities.vavap

import android.Manifest
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceManager
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.analytics.AssistantEventLogEntry.EventId as AssistantEventLogEventId
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler
import ch.evvarix.nfcapp.cloud.NetworkAvailableEvent
import ch.evvarix.nfcapp.profile.DeviceProfileFactory
import ch.evvarix.nfcapp.ui.activities.ScanActivity
import ch.ergon.android.util.Logger2
import com.google.common.base.Optional
import dagger.android.AndroidInjection
import startup.ActivitySetup
import app.project.model.SiteItemState as ProjectState
import site.SiteProject
import app.project.update.IncompatibleAwareAdapter
import app.project.update.LoadDeviceMapTask
import app.project.update.SiteItem as NodeListItem
import app.project.update.Refreshable
import app.project.update.SetDeviceNameTask
import app.project.update.SiteNode
import app.projectsync.DeviceMapper
import app.projectsync.GpsLocationProvider
import app.projectsync.ProjectSyncManager
import app.projectsync.SiteStateHolder
import task.TaskCallback as Task
import task.TaskResult
import com.squareup.otto.Subscribe
import java.util.Date
import javax.inject.Inject

class SiteProjectsActivity : BaseVavapActivity(), AdapterView.OnItemClickListener, Refreshable {

    @Inject lateinit var loadDataFromServerCommand: SetDeviceNameTask
    @Inject lateinit var loadProjectsCommand: LoadDeviceMapTask
    @Inject lateinit var nodeCursorCache: DeviceMapper
    @Inject lateinit var projectHolder: SiteStateHolder
    @Inject lateinit var gpsTracker: GpsLocationProvider
    @Inject lateinit var assistantEventLogEventHandler: AssistantEventLogEventHandler
    @Inject lateinit var deviceProfileFactory: DeviceProfileFactory
    @Inject lateinit var dataFacade: ProjectSyncManager

    /**
     * Set true in onResume and false in onPause. Receivers and the update dialog check it because
     * the receivers stay registered from onCreate to onDestroy and would otherwise also fire while
     * paused.
     */
    private var resumed = false
    private lateinit var progressBar: ProgressBar
    private lateinit var listView: ListView
    private var projectsAdapter: IncompatibleAwareAdapter? = null
    private lateinit var buttonCheckConfiguration: Button

    /**
     * Holds at most one update dialog at a time, and null means none is showing. It is cleared by
     * dismissDialog and by refresh, which reopens the path for a new dialog.
     */
    private var activeDialog: DialogFragment? = null

    /**
     * Registered for three broadcast actions. Each one reloads the local project map through the
     * same callback as onResume.
     */
    private val projectUpdateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (resumed && activeDialog == null) {
                loadProjectsCommand.execute(projectsCallback)
            }
        }
    }

    /**
     * Opens an update dialog for the single project ID carried in the broadcast; a broadcast
     * without that extra is ignored.
     */
    private val structureUpdateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (resumed && activeDialog == null) {
                val projectId = intent.getStringExtra("UpdateWatcherService.MESSAGE_PROJECT_ID")
                if (projectId != null) {
                    activeDialog = UpdateProjectsDialogFragment.newInstance(listOf(projectId), this@SiteProjectsActivity)
                    activeDialog?.show(supportFragmentManager, "dialog")
                }
            }
        }
    }

    /**
     * On success, fills the list and then checks the loaded projects for updates. On failure, it
     * still hides the spinner and reveals the check-configuration button, so the user can continue
     * without a project.
     */
    val projectsCallback: Task<Map<String, SiteProject>> = object : Task<Map<String, SiteProject>> {
        override fun onStart() {}

        override fun onComplete(taskResult: TaskResult<Map<String, SiteProject>>) {
            if (taskResult.isSuccess) {
                val projects = taskResult.value.values
                showProjects(projects)
                showDialogForProjects(projects)
            } else {
                progressBar.visibility = View.GONE
                buttonCheckConfiguration.visibility = View.VISIBLE
                Toast.makeText(applicationContext, getString(R.string.error_loading_project_data), Toast.LENGTH_LONG).show()
                // %n in String.format becomes the platform line separator.
                logger.error(String.format("Could not load projects:%n%s", taskResult.error().message))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_site_projects)

        // These two views must be bound before initViews, which sets the click listener and
        // spinner visibility on them.
        progressBar = findViewById(R.id.projects_progress)
        listView = findViewById(R.id.project_list_view)

        initViews()
        checkLocationPermission()

        ActivitySetup.setUp(this)
        registerUpdateReceivers()
    }

    override fun onDestroy() {
        unregisterUpdateReceivers()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back to this screen always triggers a server sync
        // followed by a local reload.
        loadProjectsFromServer()

        projectsAdapter?.notifyDataSetChanged()
        resumed = true
        try {
            startService(UpdateWatcherService.createStartIntent(this))
        } catch (e: IllegalStateException) {
            assistantEventLogEventHandler.onEventError(AssistantEventLogEventId.RUNTIME_ERROR, e)
            logger.error("Error launching service", e)
        }

    }

    override fun onPause() {
        super.onPause()
        // Closing the dialog here, together with setting it to null, lets a fresh dialog appear
        // after the next resume.
        dismissDialog()
        resumed = false
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
        // projectsAdapter is set only by showProjects, and the list has rows to click only after
        // that. A project in the INCOMPATIBLE state is never opened; it gets an explanation dialog
        // instead.
        val projectNode = projectsAdapter!!.getItem(position) as NodeListItem<SiteProject>
        if (ProjectState.INCOMPATIBLE != projectNode.state) {
            openProject(projectNode.item)
        } else {
            showIncompatibleProjectDialog(projectNode.item)
        }
    }

    @Subscribe
    override fun onEvent(networkAvailableEvent: NetworkAvailableEvent) {
        super.onEvent(networkAvailableEvent)
    }

    override fun finish() {
        // Stops the watcher service that onResume started, so it does not outlive this screen.
        stopService(UpdateWatcherService.createStartIntent(this))
        super.finish()
    }

    private fun registerUpdateReceivers() {
        // One receiver is registered under three filters. unregisterReceiver in
        // unregisterUpdateReceivers removes all of its registrations at once.
        LocalBroadcastManager.getInstance(this).registerReceiver(projectUpdateReceiver, IntentFilter("UpdateWatcherService.PROJECT_UPDATE_BROADCAST"))
        LocalBroadcastManager.getInstance(this).registerReceiver(projectUpdateReceiver, IntentFilter("UpdateWatcherService.DEVICE_UPDATE_BROADCAST"))
        LocalBroadcastManager.getInstance(this).registerReceiver(projectUpdateReceiver, IntentFilter("UpdateWatcherService.ALL_PROJECTS_RELOADED_FROM_SERVER_BROADCAST"))
        LocalBroadcastManager.getInstance(this).registerReceiver(structureUpdateReceiver, IntentFilter("UpdateWatcherService.PROJECT_STRUCTURE_UPDATE_BROADCAST"))
    }

    private fun unregisterUpdateReceivers() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(projectUpdateReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(structureUpdateReceiver)
    }

    private fun openProject(project: SiteProject) {
        // The holder state and site path are set before SiteNodeActivity starts, so the next
        // screen finds the chosen project already in place.
        nodeCursorCache.putSitePath(project, project.sitePath)
        projectHolder.state = project
        gpsTracker.startGpsScan(applicationContext)
        startActivity(Intent(this, SiteNodeActivity::class.java))
    }

    private fun checkLocationPermission() {
        // Acts only when coarse location is denied. The explanation dialog comes first if the
        // system asks for a rationale or this is the first check; otherwise the request is made
        // directly.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED) {
            // Because of ||, isFirstLocationCheck, and the preference write it makes, runs only
            // when no rationale is required.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION) || isFirstLocationCheck()) {
                AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setTitle(getString(R.string.gps_position_required_title))
                        .setMessage(getString(R.string.gps_position_required_message))
                        .setPositiveButton(android.R.string.ok) { _, _ ->
                            requestLocationPermission()
                        }
                        .show()
            } else {
                requestLocationPermission()
            }
        }
    }

    private fun requestLocationPermission() {
        logger.debug("GPS", "permission denied to access fine location - requesting it")
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), 1)
    }

    /**
     * Returns true exactly once per preference store. On a fresh install the key is absent, so it
     * reads false, writes true and returns true; every later call reads true and returns false.
     */
    private fun isFirstLocationCheck(): Boolean {
        val prefs = PreferenceManager.getDefaultSharedPreferences(baseContext)
        val firstSearch = prefs.getBoolean("ch.evvarix.vavapapp.permission.location", false)
        if (!firstSearch) {
            val editor = prefs.edit()
            editor.putBoolean("ch.evvarix.vavapapp.permission.location", true)
            editor.apply()
        }
        logger.debug("GPS", "First location permission check: " + !firstSearch)
        return !firstSearch
    }

    private fun showIncompatibleProjectDialog(item: SiteProject) {
        val projectTitle = item.name
        val projectNumber = item.projectId
        AlertDialog.Builder(this, R.style.EvvarixDialogStyle)
                .setCancelable(true)
                .setTitle(getString(R.string.incompatible_project_title))
                .setMessage(getString(R.string.incompatible_project_message, projectTitle, projectNumber))
                .setPositiveButton(android.R.string.ok, null)
                .show()
    }

    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        AlertDialog.Builder(this)
                .setTitle(R.string.exit_application_title)
                .setMessage(R.string.exit_application_message)
                .setPositiveButton(R.string.yes) { _, _ ->
                    finish()
                    // finish() stops the watcher service, then finishAffinity closes every
                    // activity below this one in the task.
                    finishAffinity()
                }
                .setNegativeButton(R.string.no, null)
                .show()
    }

    private fun showProjects(projects: Collection<SiteProject>) {
        progressBar.visibility = View.GONE
        buttonCheckConfiguration.visibility = View.VISIBLE
        // Builds a new adapter on each load instead of updating the old one, so every reload
        // replaces the whole list.
        projectsAdapter = IncompatibleAwareAdapter(createListItems(projects), this)
        listView.adapter = projectsAdapter
    }

    private fun initViews() {
        val title = findViewById<TextView>(R.id.header_title)
        title.setText(R.string.projects)
        val subtitle = findViewById<TextView>(R.id.header_subtitle)
        subtitle.setText(R.string.commissioning_device)

        listView.onItemClickListener = this

        progressBar.visibility = View.VISIBLE

        buttonCheckConfiguration = findViewById(R.id.button_check_configuration)
        // Starts a scan with no project: the shared state is cleared to null and
        // keyNoProjectContext is set, so the scan runs outside any project.
        buttonCheckConfiguration.setOnClickListener {
            assistantEventLogEventHandler.onStart(null, Date(), AssistantEventLogEventId.CHECK_CONFIGURATION_NO_PROJECT)
            projectHolder.state = null
            gpsTracker.startGpsScan(applicationContext)
            val intent = ScanActivity.createIntent()
            intent.putExtra("keyNoProjectContext", true)
            startActivity(intent)
        }
        // Kept hidden until the first project load finishes, whether that load succeeds or fails.
        buttonCheckConfiguration.visibility = View.GONE
    }

    fun createListItems(projects: Collection<SiteProject>): List<SiteNode> {
        val result = ArrayList<SiteNode>()
        for (project in projects) {
            result.add(SiteNode(project, deviceProfileFactory))
        }
        // Sorted by SiteNode's own natural ordering, so the list order comes from SiteNode's
        // compareTo and not from the map.
        result.sort()
        return result
    }

    /**
     * Called through the Refreshable passed to UpdateProjectsDialogFragment. It relaunches this
     * activity as the root of a new, cleared task, so all state and receivers start over.
     */
    override fun refresh() {
        activeDialog = null
        val intent = Intent(this, SiteProjectsActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    private fun loadProjectsFromServer() {
        // The sync result is ignored, and the local load runs after both success and failure.
        loadDataFromServerCommand.execute(Optional.absent(), object : Task<Void> {
            override fun onStart() {}

            override fun onComplete(taskResult: TaskResult<Void>) {
                loadProjectsCommand.execute(projectsCallback)
            }
        })
    }

    private fun showDialogForProjects(projects: Collection<SiteProject>) {
        val projectUpdated = ArrayList<SiteProject>()
        for (project in projects) {
            // Collects the IDs of projects that dataFacade reports as updated, for example 2 of 5
            // projects giving two IDs in one dialog.
            if (dataFacade.isProjectUpdated(project.id)) {
                projectUpdated.add(project)
            }
        }
        val projectIds = ArrayList<String>(projectUpdated.size)
        for (siteProject in projectUpdated) {
            projectIds.add(siteProject.id)

        }
        // No dialog is shown when nothing was updated, when a dialog is already open, or when the
        // screen is not resumed; in those cases the update waits for the next load.
        if (!projectIds.isEmpty() && activeDialog == null && resumed) {
            activeDialog = UpdateProjectsDialogFragment.newInstance(projectIds, this)
            activeDialog?.show(supportFragmentManager, "dialog")
        }
    }

    private fun dismissDialog() {
        if (activeDialog != null) {
            activeDialog?.dismiss()
            activeDialog = null
        }
    }

    companion object {
        private val logger = Logger2.LogTag(SiteProjectsActivity::class.java)
    }
}
