/*
 * Syncs projects from the local cloud server that CloudTestSetup starts into the file-backed
 * project stores, then checks the outcome by reading the files again through a new repository. A
 * second manager is then built with a CloudConnectorFactory that has nothing registered, to check
 * that a sync without a project client keeps the stored project and its overview.
 */
package app.projectsync

import ch.evvarix.cloud.sitemodel.SiteSerialization
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory
import ch.evvarix.nfcapp.cloud.CloudTestSetup
import ch.evvarix.nfcapp.cloud.CloudTestSetup.Companion.PASSWORD
import ch.evvarix.nfcapp.cloud.CloudTestSetup.Companion.PROJECT
import ch.evvarix.nfcapp.cloud.CloudTestSetup.Companion.SITE_DEVICE
import ch.evvarix.nfcapp.cloud.CloudTestSetup.Companion.USER
import ch.evvarix.nfcapp.persistence.ProjectFileStoreFactory
import ch.evvarix.nfcapp.persistence.ProjectOverviewStore
import ch.evvarix.nfcapp.persistence.SiteProjectRepository
import ch.evvarix.nfcapp.persistence.UpdatedProjectsStore
import correlation.CorrelationId
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Project sync against the cloud stand-in: the listed projects are downloaded into the project store. */
@RunWith(RobolectricTestRunner::class)
class ProjectSyncManagerTest {
    /**
     * Building the setup starts the server, and tearDown stops it and clears the cloud tables, so
     * no signed-in user carries over.
     */
    private val cloud = CloudTestSetup()

    @After
    fun tearDown() {
        cloud.stop()
    }

    @Test
    fun listedProjectIsDownloadedIntoTheProjectStore() {
        // Puts project P1 with its one-device site on the server, then signs in as USER through
        // the project API the setup registered.
        cloud.addProject()
        cloud.projectCloudApi.login(USER, PASSWORD, CorrelationId())
        // Both managers share these files and this overview store, so the offline sync sees what
        // the first sync stored.
        val files = ProjectFileStoreFactory.provide(cloud.context)
        val overviews = ProjectOverviewStore(files)

        // The checks run right after this call, so the test expects the download to be finished by
        // the time it returns.
        ProjectSyncManager(overviews, cloud.connectorFactory, SiteProjectRepository(files, SiteSerialization()),
            UpdatedProjectsStore(files)).fetchProjectOverviews()

        // read back from the files, as the app does on its next start
        val project = SiteProjectRepository(files, SiteSerialization()).findProject(PROJECT).get()
        assertEquals("Project One", project.name)
        assertNotNull(project.siteModel.getDeviceWithId(SITE_DEVICE))
        assertEquals(listOf(PROJECT), overviews.readAll().map { it.id })

        // Offline (no project client): the stored project is not taken as deleted on the server.
        val offline = ProjectSyncManager(overviews, CloudConnectorFactory(), SiteProjectRepository(files, SiteSerialization()),
            UpdatedProjectsStore(files))
        offline.fetchProjectOverviews()
        assertFalse(offline.isProjectDeleted(PROJECT))
        // The overview list is unchanged after the offline sync.
        assertEquals(listOf(PROJECT), overviews.readAll().map { it.id })
    }
}
