/*
 * Keeps the stored project overviews and site projects in line with the server's project list.
 * fetchProjectOverviews keeps only CONFIGURE projects and passes them to persistProjectOverviews.
 * That method compares them with the stored overviews, flags projects whose site data changed and
 * collects those gone from the server. It then downloads missing projects, reconciles existing
 * ones and copies display data into the overview store. The in-memory overview map is rebuilt from
 * the store on each successful fetch, and markProjectDeleted and markProjectUpdated act only on
 * ids it holds.
 */
package app.projectsync

import correlation.CorrelationId
import ch.evvarix.cloud.sitemodel.SiteException
import ch.evvarix.nfcapp.cloud.CloudAccessException
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory
import ch.evvarix.nfcapp.cloud.CloudException
import ch.evvarix.nfcapp.cloud.ProjectCloudApi
import ch.evvarix.nfcapp.persistence.ProjectOverviewStore
import ch.evvarix.nfcapp.persistence.SiteProjectRepository
import ch.evvarix.nfcapp.persistence.UpdatedProjectsStore
import ch.evvarix.vavap.vavapapi.v1.api.to.ProjectOverviewDataV1
import ch.ergon.android.util.Logger2 as Logging

class ProjectSyncManager(
    private val overviewPersistence: ProjectOverviewStore,
    private val cloudConnector: CloudConnectorFactory,
    private val sitePersistence: SiteProjectRepository,
    private val projectsWithStructureUpdatesOnServer: UpdatedProjectsStore
) {

    /**
     * Overviews known in this instance, keyed by id. persistProjectOverviews rebuilds it and
     * downloadProject extends it. It stays empty until one of them has run, so mark calls made
     * earlier are ignored.
     */
    private var projectOverviewsById: MutableMap<String, ProjectOverviewDataV1> = mutableMapOf()

    /**
     * Ids stored locally but missing from the last server list. persistProjectOverviews replaces
     * it only when stored overviews existed, and markProjectDeleted adds to it.
     */
    private var deletedProjectIds: MutableSet<String> = mutableSetOf()

    /**
     * Returns stored projects whose id is absent from the server list, in stored order; e.g.
     * stored {A, B} and server {B, C} gives [A].
     */
    private fun findRemovedProjects(
        serverProjectData: Collection<ProjectOverviewDataV1>,
        storedProjectDataById: Map<String, ProjectOverviewDataV1>
    ): List<ProjectOverviewDataV1> {
        val projectsOnServer = mapById(serverProjectData)

        val removedProjects = mutableListOf<ProjectOverviewDataV1>()
        for (localProject in storedProjectDataById.values) {
            val serverProject = projectsOnServer[localProject.id]

            if (serverProject == null) {
                removedProjects += localProject
            }
        }

        return removedProjects
    }

    /**
     * Returns stored projects whose server site timestamp moved forward; ids that exist only on
     * the server are skipped as new.
     */
    private fun findChangedProjects(
        serverProjectData: Collection<ProjectOverviewDataV1>,
        storedProjectDataById: Map<String, ProjectOverviewDataV1>
    ): List<ProjectOverviewDataV1> {
        val updatedProjects = mutableListOf<ProjectOverviewDataV1>()
        for (serverProject in serverProjectData) {
            val localProject = storedProjectDataById[serverProject.id]
            if (localProject == null) {
                continue // new project -> not considered as updated
            }

            // A stored project with no site timestamp always counts as changed. Otherwise, e.g.
            // stored 100 and server 120 counts as changed, while server 100 or 90 does not.
            if (localProject.siteModificationTimestamp != null && serverProject.siteModificationTimestamp <= localProject.siteModificationTimestamp) {
                continue // project was not updated on server
            }

            updatedProjects += serverProject
        }

        return updatedProjects
    }

    /**
     * Lets a missing stored timestamp compare as 0, so any positive server value counts as newer.
     */
    private fun timestampOrZero(nullableTimestamp: Long?) = nullableTimestamp ?: 0L

    /**
     * Downloads each project not yet in the site repository, then reconciles every listed project.
     * A CloudException during a download logs a warning and skips that project's update.
     */
    @Throws(CloudAccessException::class)
    private fun loadNewProjects(loadedProjects: Iterable<ProjectOverviewDataV1>) {
        for (project in loadedProjects) {
            if (!sitePersistence.findProject(project.id).isPresent) {
                try {
                    downloadProject(project.id)
                    log.debug("Successfully loaded project '%s' from server", project.id)
                } catch (e: CloudException) {
                    log.warn(e, "Failed to load new project '%s' from server", project.id)
                    continue
                }
            }
            updateExistingProject(project)
        }

        // Runs after the loop so updateExistingProject still compares against the old stored
        // timestamps; syncing first would hide every dynamic change.
        syncDisplayData(loadedProjects)
    }

    /**
     * Imports the project's download data. A null connector or null response does nothing and
     * leaves any updated mark in place.
     */
    @Throws(CloudAccessException::class)
    private fun downloadProject(projectId: String) {
        log.debug("Loading download data for project %s from server", projectId)
        val projectCloudApi = cloudConnector.createConnector(ProjectCloudApi::class.java)
        val projectDownloadDataV1 = projectCloudApi?.downloadProject(projectId, CorrelationId())

        if (projectDownloadDataV1 != null) {
            val overviewData = projectDownloadDataV1.overviewData
            val projectData = projectDownloadDataV1.projectData
            try {
                sitePersistence.importProject(projectData)
                // The overview is stored only for unmapped ids; reloadProject removes the id first
                // so a fresh overview is written.
                if (!projectOverviewsById.containsKey(overviewData.id)) {
                    projectOverviewsById.put(overviewData.id, overviewData)
                    overviewPersistence.writeAll(projectOverviewsById.values)
                }
            } catch (e: SiteException) {
                // On an import failure the unmark below is skipped, so the updated mark stays.
                throw ProjectImportException(e)
            }
            // Clears the structure-update mark only after a successful import.
            projectsWithStructureUpdatesOnServer.unmarkUpdated(projectId)
        }
    }

    /**
     * Persist the current overview data.
     */
    @Throws(CloudAccessException::class)
    private fun persistProjectOverviews(serverProjectData: Collection<ProjectOverviewDataV1>) {
        log.debug("Persisting data for %s projects", serverProjectData.size)
        val initialOverviewProjectData = overviewPersistence.readAll()
        // Rebuilds the map from the store, dropping whatever downloads added earlier in this
        // instance.
        projectOverviewsById = mapById(initialOverviewProjectData)
        // With nothing stored, the server list is taken as it is: nothing is flagged and the
        // deleted-id set keeps its previous contents.
        if (projectOverviewsById.isEmpty()) {
            overviewPersistence.writeAll(serverProjectData)
            projectOverviewsById = this.mapById(serverProjectData)
        } else {
            val changedProjects: Collection<ProjectOverviewDataV1> =
                findChangedProjects(serverProjectData, projectOverviewsById)
            // Site-changed projects stay flagged through loadNewProjects, because
            // updateExistingProject re-downloads only when the site timestamp did not advance.
            this.projectsWithStructureUpdatesOnServer.markAllUpdated(collectIds(changedProjects))
            deletedProjectIds = collectIds(this.findRemovedProjects(serverProjectData, projectOverviewsById))
            log.debug("Deleted projects: %s", deletedProjectIds)
        }

        // Downloads and reconciliation finish before the reload, so the repository reflects the
        // imports.
        this.loadNewProjects(serverProjectData)
        sitePersistence.reload()
    }

    /**
     * Duplicate ids collapse into one set entry.
     */
    private fun collectIds(projects: Collection<ProjectOverviewDataV1>) =
        projects.map(ProjectOverviewDataV1::getId).toMutableSet()

    /**
     * Keeps input order; with duplicate ids the last entry wins.
     */
    private fun mapById(projects: Iterable<ProjectOverviewDataV1>): MutableMap<String, ProjectOverviewDataV1> {
        val persistentById: MutableMap<String, ProjectOverviewDataV1> = LinkedHashMap()

        for (projectOverview in projects) {
            persistentById[projectOverview.id] = projectOverview
        }

        return persistentById
    }

    /**
     * Brings a locally stored project in line with the server's overview data: the project is downloaded again
     * when its dynamic data changed on the server while its site part did not; otherwise the display name
     * is taken from the server and the project is saved.
     */
    @Throws(CloudAccessException::class)
    private fun updateExistingProject(serverProject: ProjectOverviewDataV1) {
        val localProject = sitePersistence.findProject(serverProject.id)
        if (localProject.isPresent) {
            val overviewData = overviewPersistence.findById(serverProject.id)
            // Without a stored overview the project is neither downloaded nor renamed.
            if (overviewData.isPresent) {
                val localOverviewData = overviewData.get()
                // dynamic section modified, site part unchanged
                if ((serverProject.dynamicDataModificationTimestamp
                        > timestampOrZero(localOverviewData.dynamicDataModificationTimestamp))
                    && ((serverProject.siteModificationTimestamp
                            <= timestampOrZero(localOverviewData.siteModificationTimestamp)))
                ) {
                    // Re-downloads when only dynamic data moved. E.g. stored dynamic 5 / site 10
                    // against server 7/10 re-downloads, while server 7/11 renames instead.
                    val overviewProjectId = overviewData.get().id
                    downloadProject(overviewProjectId)
                } else {
                    log.debug("Updating display name and saving project %s", serverProject.id)

                    val projectAdapter = localProject.get()
                    // The server name goes to both the project and its site metadata before the
                    // save.
                    projectAdapter.renameProject(serverProject.displayName)
                    projectAdapter.site().siteMetadata.name = serverProject.displayName
                    sitePersistence.saveProject(localProject.get().projectId())
                }
            }
        }
    }

    /**
     * Copies the display name and both timestamps onto matching stored overviews. Stored entries
     * missing from the server list keep their values and are written back as well.
     */
    private fun syncDisplayData(serverProjectData: Iterable<ProjectOverviewDataV1>) {
        val localProjects = overviewPersistence.readAll()
        val overviewDataById = this.mapById(serverProjectData)
        for (localProject in localProjects) {
            val overviewData = overviewDataById[localProject.id]
            if (overviewData != null) {
                localProject.setDisplayName(overviewData.displayName)
                localProject.setDynamicDataModificationTimestamp(overviewData.dynamicDataModificationTimestamp)
                localProject.setSiteModificationTimestamp(overviewData.siteModificationTimestamp)
            }
        }
        this.overviewPersistence.writeAll(localProjects)
    }

    /**
     * Answers from memory only, reflecting the last persist or mark call on this instance.
     */
    fun isProjectDeleted(projectId: String): Boolean {
        val projectIsDeleted = deletedProjectIds.contains(projectId)
        log.debug("isProjectDeleted(%s) == %s", projectId, projectIsDeleted)
        return projectIsDeleted
    }

    /**
     * Reads the persisted mark, which persistProjectOverviews or markProjectUpdated sets and
     * downloadProject clears.
     */
    fun isProjectUpdated(projectId: String): Boolean {
        val projectIsUpdated = this.projectsWithStructureUpdatesOnServer.isUpdated(projectId)
        log.debug("isProjectUpdated(%s) == %s", projectId, projectIsUpdated)
        return projectIsUpdated
    }

    /**
     * Projects in other states are dropped here, so stored ones among them count as removed and
     * land in the deleted-id set.
     */
    @Throws(CloudAccessException::class)
    fun fetchProjectOverviews() {
        log.debug("Retrieving project overview data from server")
        val projectCloudApi = cloudConnector.createConnector(ProjectCloudApi::class.java)
        val serverProjectData: List<ProjectOverviewDataV1>? = projectCloudApi?.listProjects(CorrelationId())

        // only projects in CONFIGURE state are kept
        val projectDataToPersist = mutableListOf<ProjectOverviewDataV1>()
        // An unavailable connector or a null list leaves the stored overviews as they are.
        if (projectCloudApi != null && serverProjectData != null) {
            for (projectOverviewDataV1 in serverProjectData) {
                if ("CONFIGURE" == projectOverviewDataV1.projectState) {
                    projectDataToPersist += projectOverviewDataV1
                }
            }
            persistProjectOverviews(projectDataToPersist)
        }
    }

    @Throws(CloudAccessException::class)
    fun fetchProjectOverview(projectId: String?) {
        log.debug("Loading and storing overview data for project %s", projectId)
        val projectCloudApi = cloudConnector.createConnector(ProjectCloudApi::class.java)
        // With no connector the safe call skips its arguments, so a null projectId throws
        // NullPointerException only when a connector exists.
        val serverProject =
            projectCloudApi?.fetchProjectOverview(projectId!!, CorrelationId())
        // Non-CONFIGURE projects are ignored, and nothing is marked deleted or updated here.
        if (serverProject != null && "CONFIGURE" == serverProject.projectState) {
            downloadProject(serverProject.id)
            sitePersistence.reload()
        }
    }

    @Throws(SiteException::class)
    fun markProjectDeleted(projectId: String) {
        log.debug("Marking project %s as deleted", projectId)
        // Ids missing from the overview map are not recorded, but the repository is reloaded
        // either way.
        if (projectOverviewsById[projectId] != null) {
            deletedProjectIds.add(projectId)
        }
        sitePersistence.reload()
        log.debug("Deleted projects: %s", deletedProjectIds)
    }

    @Throws(SiteException::class)
    fun markProjectUpdated(projectId: String) {
        log.debug("Marking project %s as updated", projectId)
        // Unknown ids leave the persisted mark unchanged.
        if (projectOverviewsById[projectId] != null) {
            projectsWithStructureUpdatesOnServer.markUpdated(projectId)
        }
        sitePersistence.reload()
    }

    @Throws(CloudAccessException::class)
    fun reloadProject(projectId: String) {
        log.debug("Updating project %s", projectId)
        // Forces downloadProject to store the freshly downloaded overview and rewrite the overview
        // store.
        projectOverviewsById.remove(projectId)
        downloadProject(projectId)
        sitePersistence.reload()
    }

    companion object {
        private val log = Logging.LogTag(ProjectSyncManager::class.java)
    }
}
