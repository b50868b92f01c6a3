/*
 * Offers to update stored site projects whose IDs are passed in through the fragment arguments.
 * When the dialog is built, the IDs are resolved against the repository. If none of them is found,
 * a notice names the missing IDs. Otherwise a non-cancelable dialog lists the found projects by
 * their overview display names. Its button deletes the local copies, reloads the repository and
 * hands the projects to ProjectUpdater, and the update's callback reports a failure, refreshes the
 * listener and dismisses.
 */
package ch.evvarix.nfcapp.ui.activities.vavap

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import task.TaskCallback as Callback
import task.TaskResult as Result
import site.SiteProject
import app.project.update.ProjectUpdater
import app.project.update.Refreshable
import ch.evvarix.cloud.sitemodel.SiteException
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.persistence.ProjectOverviewStore
import ch.evvarix.nfcapp.persistence.SiteProjectRepository
import ch.evvarix.vavap.vavapapi.v1.api.to.ProjectOverviewDataV1
import ch.ergon.android.util.Logger2
import com.google.common.base.Optional
import dagger.android.support.AndroidSupportInjection
import javax.inject.Inject

class UpdateProjectsDialogFragment : DialogFragment() {
    private var listener: Refreshable? = null
    /**
     * This is read anew on each access; it is empty when no arguments were set, and then the
     * not-found dialog is shown with nothing in its list.
     */
    private val projectIds: List<String>
        get() = arguments?.getStringArrayList(PROJECT_IDS) ?: emptyList()

    @Inject
    internal lateinit var sitePersistence: SiteProjectRepository
    @Inject
    internal lateinit var overviewPersistence: ProjectOverviewStore
    @Inject
    internal lateinit var updateProjectsCommand: ProjectUpdater

    override fun onAttach(context: Context) {
        super.onAttach(context)
        AndroidSupportInjection.inject(this)
        // Recreated through the default constructor, the dialog refreshes the screen it is shown on.
        if (listener == null) {
            listener = context as? Refreshable
        }
    }

    fun setListener(handler: Refreshable) {
        this.listener = handler
    }

    /**
     * This replaces the whole arguments bundle, and the list is copied because putStringArrayList
     * needs an ArrayList.
     */
    fun setProjectIds(projectIds: List<String>) {
        // Kept in the arguments, so a recreated dialog still offers the update.
        arguments = Bundle().apply { putStringArrayList(PROJECT_IDS, ArrayList(projectIds)) }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val projects = ArrayList<SiteProject>()
        // IDs that are not found are skipped here, so with IDs [a, b] and only a stored, the
        // update dialog offers a alone and b goes unreported.
        for (projectId in projectIds) {
            sitePersistence.findProject(projectId).orNull()?.let {
                projects += it
            }
        }

        if (!projects.isEmpty()) {
            return createUpdateDialog(projects)
        } else {
            return createNotFoundDialog()
        }
    }

    private fun createNotFoundDialog(): AlertDialog {
        val missingProjectIds = ArrayList<String>()
        for (projectId in projectIds) {
            // Each ID is looked up again; since this is reached only when none was found, normally
            // every ID ends up in the list.
            if (!sitePersistence.findProject(projectId).isPresent) {
                missingProjectIds += projectId
            }
        }

        val message: String
        // A single ID uses the singular string; more are joined with ", ", for example "p1, p2".
        if (missingProjectIds.size == 1) {
            message = getString(
                R.string.project_which_should_be_updated_not_found_error,
                missingProjectIds[0]
            )
        } else {
            message = getString(
                R.string.projects_which_should_be_updated_not_found_error,
                missingProjectIds.joinToString(", ")
            )
        }

        // The positive button has no listener, so pressing it just closes the dialog.
        return AlertDialog.Builder(requireActivity(), R.style.EvvarixDialogStyle)
            .setTitle(R.string.project_has_been_updated_title)
            .setMessage(message)
            .setPositiveButton(R.string.yes, null)
            .create()
    }

    private fun createUpdateDialog(projects: List<SiteProject>): AlertDialog {
        val inflater = requireActivity().layoutInflater
        val dialogLayout = inflater.inflate(R.layout.dialog_update_project, null)
        val messageText = dialogLayout.findViewById<View>(R.id.message_text) as TextView

        // A single name is shown without quotes, while several are each quoted and joined, for
        // example 'A', 'B'.
        if (projects.size == 1) {
            messageText.text = getString(
                R.string.project_has_been_updated_message,
                getDisplayName(projects[0])
            )
        } else {
            messageText.text = getString(
                R.string.projects_have_been_updated_message,
                projects.joinToString(
                    ", ",
                    transform = { project -> "'${getDisplayName(project)}'" })
            )
        }


        val updateProjectButton =
            dialogLayout.findViewById<View>(R.id.updateProjectButton) as LinearLayout
        // The button is made unclickable and hidden before any work starts, so a second tap cannot
        // start another update.
        updateProjectButton.setOnClickListener { v ->
            updateProjectButton.isClickable = false

            val updateProgress = dialogLayout.findViewById<View>(
                R.id.updateProgress
            ) as ProgressBar
            updateProgress.visibility = View.VISIBLE
            updateProjectButton.visibility = View.GONE
            try {
                // Local copies are deleted and the repository is reloaded before the update runs.
                // Any SiteException from these steps is logged, shown as a toast and ends the
                // dialog without refreshing the listener.
                for (project in projects) {
                    this.sitePersistence.deleteProject(project)
                }
                this.sitePersistence.reload()

                this.updateProjectsCommand.execute(
                    projects,
                    UpdateProjectsCallback(this)
                )
            } catch (e: SiteException) {
                log.debug(
                    e,
                    "Error updating projects: %s",
                    projects.joinToString(", ", "[", "]", transform = { it.id })
                )
                Toast.makeText(
                    requireActivity().applicationContext,
                    R.string.could_not_update_project,
                    Toast.LENGTH_LONG
                ).show()
                dismiss()
            }
        }

        val dialog = AlertDialog.Builder(
            requireActivity(),
            R.style.EvvarixDialogStyle
        )
            .setView(dialogLayout)
            .setOnKeyListener({ dialogInterface: DialogInterface, keyCode: Int, event: KeyEvent ->
                // Disable back button
                return@setOnKeyListener keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP
            })
            .create()
        // The update dialog is made non-cancelable so a back press or an outside touch cannot
        // close it mid-update; the not-found dialog stays cancelable.
        isCancelable = false

        return dialog
    }

    /**
     * The display name comes from the stored project overview with the same ID when one exists,
     * and otherwise falls back to project.name.
     */
    private fun getDisplayName(project: SiteProject): String {
        var displayName: String = project.name

        val projectOverviewDataV1: Optional<ProjectOverviewDataV1> =
            overviewPersistence.findById(project.id)

        if (projectOverviewDataV1.isPresent) {
            displayName = projectOverviewDataV1.get().displayName
        }

        return displayName
    }

    /**
     * The callback holds the fragment and uses its listener and activity when the result arrives;
     * onStart does nothing.
     */
    class UpdateProjectsCallback(private val fragment: UpdateProjectsDialogFragment) :
        Callback<Unit> {
        override fun onStart() {
        }

        /**
         * A failure shows that the projects could not be updated; both then refresh the listener
         * and dismiss.
         */
        override fun onResult(result: Result<Unit>) {
            if (result.isFailure) {
                Toast.makeText(
                    fragment.requireActivity().applicationContext,
                    R.string.could_not_update_project,
                    Toast.LENGTH_LONG
                ).show()
            }
            // With no listener set, nothing is refreshed and the dialog is only dismissed.
            fragment.listener?.refresh()

            fragment.dismiss()
        }
    }

    companion object {
        private val log = Logger2.LogTag(UpdateProjectsDialogFragment::class.java)
        private const val PROJECT_IDS = "projectIds"

        @JvmStatic
        fun newInstance(
            projectIds: List<String>,
            handler: Refreshable
        ): UpdateProjectsDialogFragment {
            // The IDs survive recreation through the arguments, but the handler is held only in a
            // field, so after recreation onAttach takes the listener from the host context.
            return UpdateProjectsDialogFragment().also {
                it.setProjectIds(projectIds)
                it.setListener(handler)
            }
        }
    }

}
