/*
 * Runs UpdateWatcherService without the app's injector. The service is built with Robolectric,
 * every field it uses is set from one CloudTestSetup, and onStartCommand is called by hand. Before
 * that, the test logs in and fetches the project overviews through ProjectSyncManager into the
 * same SiteProjectRepository the service is given, so a project is stored for the event to update.
 * tearDown destroys the service before stopping the cloud, and waitFor here polls on the test
 * thread.
 */
package ch.evvarix.nfcapp.ui.activities.vavap

import app.projectsync.ProjectSyncManager
import ch.evvarix.cloud.sitemodel.SiteSerialization
import ch.evvarix.nfcapp.application.ApplicationPreferences
import ch.evvarix.nfcapp.cloud.CloudTestSetup
import ch.evvarix.nfcapp.cloud.CloudTestSetup.Companion.PASSWORD
import ch.evvarix.nfcapp.cloud.CloudTestSetup.Companion.PROJECT
import ch.evvarix.nfcapp.cloud.CloudTestSetup.Companion.SITE_DEVICE
import ch.evvarix.nfcapp.cloud.CloudTestSetup.Companion.USER
import ch.evvarix.nfcapp.persistence.ProjectFileStoreFactory
import ch.evvarix.nfcapp.persistence.ProjectOverviewStore
import ch.evvarix.nfcapp.persistence.SiteProjectRepository
import ch.evvarix.nfcapp.persistence.UpdatedProjectsStore
import ch.evvarix.nfcapp.profiles.IntegratedProfilesImpl
import ch.evvarix.vavap.sitemodelV2.model.state.CommissioningState
import ch.evvarix.vavap.vavapapi.v1.api.to.device.update.TriggerUpdateDataV1
import correlation.CorrelationId
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.Timer

/**
 * The watcher's event stream: a device update that another client sends to the cloud reaches the project the
 * app has stored. The service gets what its injector would give it, wired as CloudTestSetup does.
 */
@RunWith(RobolectricTestRunner::class)
class UpdateWatcherServiceTest {
    /**
     * A fresh cloud setup for each test instance; tearDown stops it.
     */
    private val cloud = CloudTestSetup()
    /**
     * Only get() is called, so the test sets the service's fields and calls onStartCommand itself.
     */
    private val service = Robolectric.buildService(UpdateWatcherService::class.java).get()

    @After
    fun tearDown() {
        service.onDestroy()
        cloud.stop()
    }

    @Test
    fun deviceUpdateFromTheEventStreamUpdatesTheStoredProject() {
        cloud.addProject()
        cloud.projectCloudApi.login(USER, PASSWORD, CorrelationId())
        val files = ProjectFileStoreFactory.provide(cloud.context)
        val repository = SiteProjectRepository(files, SiteSerialization())
        // Fetching the overviews stores PROJECT in the repository that the service is handed
        // below.
        ProjectSyncManager(ProjectOverviewStore(files), cloud.connectorFactory, repository, UpdatedProjectsStore(files))
            .fetchProjectOverviews()
        service.cloudConnectorFactory = cloud.connectorFactory
        service.networkMonitor = cloud.online
        service.preferences = ApplicationPreferences(cloud.context, null, cloud.eventBus, IntegratedProfilesImpl)
        service.projectRepository = repository
        service.eventBus = cloud.eventBus
        service.timer = Timer(true)
        // The service is registered on the same event bus the cloud setup posts to, before it is
        // started.
        cloud.eventBus.register(service)
        service.onStartCommand(null, 0, 0)
        // Exactly one stream means this service opened it and no other client did.
        waitFor { cloud.server.openStreamCount() == 1 }

        // The update for SITE_DEVICE carries "OK"; it reaches the app only through the service's
        // event stream.
        cloud.projectCloudApi.triggerUpdate(PROJECT,
            TriggerUpdateDataV1(SITE_DEVICE, null, "OK", null, null, System.currentTimeMillis(), null, "c-1"), CorrelationId())

        val project = repository.findProject(PROJECT).get()
        val device = project.siteModel.getDeviceWithId(SITE_DEVICE)
        waitFor { project.getCommissioningState(device) == CommissioningState.OK }
        // waitFor below returns without failing when time runs out, so this assert is what reports
        // a timeout.
        assertEquals(CommissioningState.OK, project.getCommissioningState(device))
    }

    /**
     * Polls every 20 ms until the condition holds or 10,000 ms have passed; for example, a
     * condition that is never true returns after about 10 seconds, with no error.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
        }
    }
}
