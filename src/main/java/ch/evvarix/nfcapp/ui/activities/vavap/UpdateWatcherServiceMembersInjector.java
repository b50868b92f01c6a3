/*
 * Fills the nine @Inject fields of UpdateWatcherService. The constructor keeps one provider per
 * field, and injectMembers writes every field through a static helper with one get() per provider.
 * Unlike the activity injectors in this package, each helper here writes the service field of the
 * same name, so the helper names double as the field map.
 */
package ch.evvarix.nfcapp.ui.activities.vavap;

import com.squareup.otto.Bus;
import app.project.update.SetDeviceNameTask;
import app.projectsync.DeviceStateUpdater;
import app.projectsync.ProjectSyncManager;

import ch.evvarix.nfcapp.application.ApplicationPreferences;
import ch.evvarix.nfcapp.cloud.CloudAvailability;
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory;
import ch.evvarix.nfcapp.persistence.SiteProjectRepository;

import dagger.MembersInjector;

import java.util.Timer;

import javax.inject.Provider;

public final class UpdateWatcherServiceMembersInjector implements MembersInjector<UpdateWatcherService> {
  private final Provider<SetDeviceNameTask> taskRunnerProvider;

  private final Provider<CloudConnectorFactory> cloudConnectorFactoryProvider;

  private final Provider<CloudAvailability> networkMonitorProvider;

  private final Provider<ApplicationPreferences> preferencesProvider;

  private final Provider<ProjectSyncManager> projectStoreProvider;

  private final Provider<DeviceStateUpdater> siteStoreProvider;

  private final Provider<Bus> eventBusProvider;

  private final Provider<SiteProjectRepository> projectRepositoryProvider;

  private final Provider<Timer> timerProvider;

  /**
   * Arguments are matched by position. All nine types differ, so a swapped argument fails to
   * compile.
   */
  public UpdateWatcherServiceMembersInjector(Provider<SetDeviceNameTask> taskRunnerProvider,
      Provider<CloudConnectorFactory> cloudConnectorFactoryProvider,
      Provider<CloudAvailability> networkMonitorProvider,
      Provider<ApplicationPreferences> preferencesProvider,
      Provider<ProjectSyncManager> projectStoreProvider,
      Provider<DeviceStateUpdater> siteStoreProvider, Provider<Bus> eventBusProvider,
      Provider<SiteProjectRepository> projectRepositoryProvider, Provider<Timer> timerProvider) {
    this.taskRunnerProvider = taskRunnerProvider;
    this.cloudConnectorFactoryProvider = cloudConnectorFactoryProvider;
    this.networkMonitorProvider = networkMonitorProvider;
    this.preferencesProvider = preferencesProvider;
    this.projectStoreProvider = projectStoreProvider;
    this.siteStoreProvider = siteStoreProvider;
    this.eventBusProvider = eventBusProvider;
    this.projectRepositoryProvider = projectRepositoryProvider;
    this.timerProvider = timerProvider;
  }

  public static MembersInjector<UpdateWatcherService> create(
      Provider<SetDeviceNameTask> taskRunnerProvider,
      Provider<CloudConnectorFactory> cloudConnectorFactoryProvider,
      Provider<CloudAvailability> networkMonitorProvider,
      Provider<ApplicationPreferences> preferencesProvider,
      Provider<ProjectSyncManager> projectStoreProvider,
      Provider<DeviceStateUpdater> siteStoreProvider, Provider<Bus> eventBusProvider,
      Provider<SiteProjectRepository> projectRepositoryProvider, Provider<Timer> timerProvider) {
    return new UpdateWatcherServiceMembersInjector(taskRunnerProvider, cloudConnectorFactoryProvider, networkMonitorProvider, preferencesProvider, projectStoreProvider, siteStoreProvider, eventBusProvider, projectRepositoryProvider, timerProvider);
  }

  /**
   * Sets every field before returning. The service registers eventBus in onCreate right after
   * injecting, and its stream code relies on cloudConnectorFactory, networkMonitor and timer, so
   * none of these may be left unset.
   */
  @Override
  public void injectMembers(UpdateWatcherService instance) {
    injectTaskRunner(instance, taskRunnerProvider.get());
    injectCloudConnectorFactory(instance, cloudConnectorFactoryProvider.get());
    injectNetworkMonitor(instance, networkMonitorProvider.get());
    injectPreferences(instance, preferencesProvider.get());
    injectProjectStore(instance, projectStoreProvider.get());
    injectSiteStore(instance, siteStoreProvider.get());
    injectEventBus(instance, eventBusProvider.get());
    injectProjectRepository(instance, projectRepositoryProvider.get());
    injectTimer(instance, timerProvider.get());
  }

  public static void injectTaskRunner(UpdateWatcherService instance, SetDeviceNameTask taskRunner) {
    // taskRunner runs both the single-project reload and the all-projects reload in the service.
    instance.taskRunner = taskRunner;
  }

  public static void injectCloudConnectorFactory(UpdateWatcherService instance,
      CloudConnectorFactory cloudConnectorFactory) {
    // The service uses this to build the ProjectCloudApi that opens the event stream.
    instance.cloudConnectorFactory = cloudConnectorFactory;
  }

  public static void injectNetworkMonitor(UpdateWatcherService instance,
      CloudAvailability networkMonitor) {
    // The service checks this before every subscribe attempt, including timed retries.
    instance.networkMonitor = networkMonitor;
  }

  public static void injectPreferences(UpdateWatcherService instance,
      ApplicationPreferences preferences) {
    // The service reads this to decide whether raw stream messages are rebroadcast for debugging.
    instance.preferences = preferences;
  }

  public static void injectProjectStore(UpdateWatcherService instance,
      ProjectSyncManager projectStore) {
    // Receives the markProjectDeleted and markProjectUpdated calls from the service's message
    // handlers.
    instance.projectStore = projectStore;
  }

  public static void injectSiteStore(UpdateWatcherService instance, DeviceStateUpdater siteStore) {
    instance.siteStore = siteStore;
  }

  public static void injectEventBus(UpdateWatcherService instance, Bus eventBus) {
    // The service registers on this bus in onCreate and unregisters in onDestroy.
    instance.eventBus = eventBus;
  }

  public static void injectProjectRepository(UpdateWatcherService instance,
      SiteProjectRepository projectRepository) {
    // Looked up by project id in every device-update handler and in the publish handler.
    instance.projectRepository = projectRepository;
  }

  public static void injectTimer(UpdateWatcherService instance, Timer timer) {
    // The service schedules its 3000 ms resubscribe tasks on this Timer.
    instance.timer = timer;
  }
}
