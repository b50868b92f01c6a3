package app.project.update

import app.projectsync.ProjectSyncManager
import ch.evvarix.cloud.sitemodel.SiteException
import ch.evvarix.nfcapp.cloud.CloudAccessException
import ch.evvarix.nfcapp.cloud.CloudException
import com.google.common.util.concurrent.ListeningExecutorService
import app.task.AbstractTask
import site.SiteProject
import java.util.concurrent.Executor

/**
 *
 * Command to update (sync) all Projects
 *
 * @param projectDataFacade Project (API)-Interface
 * @param commandExecutor Thread-Pool for Commands
 * @param uiExecutor Thread-Pool for UI-related tasks
 * @param backgroundExecutor Thread-Pool for background tasks
 */
class ProjectUpdater(
    private val projectDataFacade: ProjectSyncManager,
    commandExecutor: ListeningExecutorService,
    uiExecutor: Executor,
    backgroundExecutor: Executor
) : AbstractTask<List<SiteProject>, Unit>(false, commandExecutor, uiExecutor, backgroundExecutor) {


    @Throws(SiteException::class, CloudAccessException::class)
    override fun execute(runArguments: List<SiteProject>?) {
        // runArguments must not be null. A null list throws NullPointerException before any
        // project is reloaded.
        updateProjects(runArguments!!)
    }

    /**
     * Updates (Syncs) the Projects, and throws a [SiteException] in the case of one
     * or multiple update failures.
     * @throws SiteException
     */
    @Throws(SiteException::class, CloudAccessException::class)
    protected fun updateProjects(projects: List<SiteProject>) {
        // Failed project names are collected here, so one failing project does not stop the
        // remaining projects from being synced.
        val failedProjects = mutableListOf<String>()
        for (project in projects) {
            try {
                projectDataFacade.reloadProject(project.id)
            }
            catch(e: Exception){
                // Only cloud and site errors are collected. Any other exception ends the loop at
                // once, and later projects stay unsynced.
                when(e){
                    is CloudException, is SiteException ->{
                        failedProjects.add(project.name)
                    }
                    else -> throw(e)
                }
            }
        }
        // A single SiteException after the loop names every failure, e.g. "[A, B]". If no project
        // failed, nothing is thrown.
        if(!failedProjects.isEmpty()){
            throw SiteException( "Exception on update of projects " + failedProjects.joinToString(", ", "[", "]"))
        }
    }
}
