/*
 * Fills the six @Inject fields of CloudSyncStateActivity. The constructor keeps one provider per
 * dependency, and injectMembers takes one value from each in declaration order and assigns it
 * through a static helper. Several helpers write a field whose name differs from the helper's own
 * name. When renaming fields on the activity, check the target field named for each helper below.
 */
package ch.evvarix.nfcapp.ui.activities.vavap;

import ch.evvarix.nfcapp.cloud.CloudAvailability;
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory;
import ch.evvarix.nfcapp.cloud.CloudReportService;
import ch.evvarix.nfcapp.cloud.CloudRequestType;
import ch.evvarix.nfcapp.persistence.CloudRequestStore;
import ch.evvarix.nfcapp.persistence.SiteProjectRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CloudSyncStateActivityMembersInjector implements MembersInjector<CloudSyncStateActivity> {
  private final Provider<CloudConnectorFactory> cloudConnectorFactoryProvider;

  private final Provider<CloudAvailability> networkMonitorProvider;

  private final Provider<CloudRequestStore> syncStoreProvider;

  private final Provider<SiteProjectRepository> projectRepositoryProvider;

  private final Provider<CloudRequestType> cloudServiceProvider;

  private final Provider<CloudReportService> cloudTaskFactoryProvider;

  /**
   * The six provider types all differ, so passing them in a different order fails to compile
   * rather than silently swapping dependencies.
   */
  public CloudSyncStateActivityMembersInjector(
      Provider<CloudConnectorFactory> cloudConnectorFactoryProvider,
      Provider<CloudAvailability> networkMonitorProvider,
      Provider<CloudRequestStore> syncStoreProvider,
      Provider<SiteProjectRepository> projectRepositoryProvider,
      Provider<CloudRequestType> cloudServiceProvider,
      Provider<CloudReportService> cloudTaskFactoryProvider) {
    this.cloudConnectorFactoryProvider = cloudConnectorFactoryProvider;
    this.networkMonitorProvider = networkMonitorProvider;
    this.syncStoreProvider = syncStoreProvider;
    this.projectRepositoryProvider = projectRepositoryProvider;
    this.cloudServiceProvider = cloudServiceProvider;
    this.cloudTaskFactoryProvider = cloudTaskFactoryProvider;
  }

  /**
   * Static factory that is equivalent to the constructor and takes the providers in the same
   * order.
   */
  public static MembersInjector<CloudSyncStateActivity> create(
      Provider<CloudConnectorFactory> cloudConnectorFactoryProvider,
      Provider<CloudAvailability> networkMonitorProvider,
      Provider<CloudRequestStore> syncStoreProvider,
      Provider<SiteProjectRepository> projectRepositoryProvider,
      Provider<CloudRequestType> cloudServiceProvider,
      Provider<CloudReportService> cloudTaskFactoryProvider) {
    return new CloudSyncStateActivityMembersInjector(cloudConnectorFactoryProvider, networkMonitorProvider, syncStoreProvider, projectRepositoryProvider, cloudServiceProvider, cloudTaskFactoryProvider);
  }

  /**
   * Calls get() once per provider for each injection. No helper reads a field another one wrote,
   * so the sequence carries no data between steps.
   */
  @Override
  public void injectMembers(CloudSyncStateActivity instance) {
    injectCloudConnectorFactory(instance, cloudConnectorFactoryProvider.get());
    injectNetworkMonitor(instance, networkMonitorProvider.get());
    injectSyncStore(instance, syncStoreProvider.get());
    injectProjectRepository(instance, projectRepositoryProvider.get());
    injectCloudService(instance, cloudServiceProvider.get());
    injectCloudTaskFactory(instance, cloudTaskFactoryProvider.get());
  }

  public static void injectCloudConnectorFactory(CloudSyncStateActivity instance,
      CloudConnectorFactory cloudConnectorFactory) {
    // The helper name and the target field match here.
    instance.cloudConnectorFactory = cloudConnectorFactory;
  }

  public static void injectNetworkMonitor(CloudSyncStateActivity instance,
      CloudAvailability networkMonitor) {
    // The CloudAvailability value is written into the field connectionState, not a field named
    // networkMonitor.
    instance.connectionState = networkMonitor;
  }

  public static void injectSyncStore(CloudSyncStateActivity instance, CloudRequestStore syncStore) {
    // The CloudRequestStore is stored in eventStore.
    instance.eventStore = syncStore;
  }

  public static void injectProjectRepository(CloudSyncStateActivity instance,
      SiteProjectRepository projectRepository) {
    // The SiteProjectRepository is stored in projectRepository.
    instance.projectRepository = projectRepository;
  }

  public static void injectCloudService(CloudSyncStateActivity instance,
      CloudRequestType cloudService) {
    // The CloudRequestType value is stored in filterProvider.
    instance.filterProvider = cloudService;
  }

  public static void injectCloudTaskFactory(CloudSyncStateActivity instance,
      CloudReportService cloudTaskFactory) {
    // The CloudReportService is stored in syncManager.
    instance.syncManager = cloudTaskFactory;
  }
}
