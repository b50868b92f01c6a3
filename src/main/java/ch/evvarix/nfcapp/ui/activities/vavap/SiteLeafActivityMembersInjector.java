/*
 * Fills the nine @Inject fields of SiteLeafActivity. The constructor stores one provider per
 * dependency, and injectMembers pulls one value from each and assigns it through a static helper,
 * in declaration order. Most helpers are named after a different field than the one they write.
 * When renaming fields on the activity, go by the target field named in each comment below.
 */
package ch.evvarix.nfcapp.ui.activities.vavap;

import app.project.update.ProfileCacheLoader;
import app.projectsync.ConfigCache;
import app.projectsync.DeviceMapper;
import app.projectsync.DeviceStateUpdater;
import app.projectsync.GpsLocationProvider;
import app.projectsync.ProjectSyncManager;
import app.projectsync.SiteStateHolder;

import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;
import ch.evvarix.nfcapp.cloud.CloudRequestBuilder;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SiteLeafActivityMembersInjector implements MembersInjector<SiteLeafActivity> {
  /**
   * Providers are kept rather than values, so each injectMembers call fetches instances at
   * injection time.
   */
  private final Provider<AssistantEventLogEventHandler> eventLogHandlerProvider;

  private final Provider<ConfigCache> siteRepositoryProvider;

  private final Provider<CloudRequestBuilder> siteCloudClientProvider;

  private final Provider<ProjectSyncManager> projectStoreProvider;

  private final Provider<DeviceStateUpdater> siteStoreProvider;

  private final Provider<GpsLocationProvider> siteDataStoreProvider;

  private final Provider<DeviceMapper> structureStoreProvider;

  private final Provider<SiteStateHolder> nodeStoreProvider;

  private final Provider<ProfileCacheLoader> projectLoaderProvider;

  /**
   * All nine provider types differ, so passing them in a different order does not compile.
   */
  public SiteLeafActivityMembersInjector(
      Provider<AssistantEventLogEventHandler> eventLogHandlerProvider,
      Provider<ConfigCache> siteRepositoryProvider,
      Provider<CloudRequestBuilder> siteCloudClientProvider,
      Provider<ProjectSyncManager> projectStoreProvider,
      Provider<DeviceStateUpdater> siteStoreProvider,
      Provider<GpsLocationProvider> siteDataStoreProvider,
      Provider<DeviceMapper> structureStoreProvider, Provider<SiteStateHolder> nodeStoreProvider,
      Provider<ProfileCacheLoader> projectLoaderProvider) {
    this.eventLogHandlerProvider = eventLogHandlerProvider;
    this.siteRepositoryProvider = siteRepositoryProvider;
    this.siteCloudClientProvider = siteCloudClientProvider;
    this.projectStoreProvider = projectStoreProvider;
    this.siteStoreProvider = siteStoreProvider;
    this.siteDataStoreProvider = siteDataStoreProvider;
    this.structureStoreProvider = structureStoreProvider;
    this.nodeStoreProvider = nodeStoreProvider;
    this.projectLoaderProvider = projectLoaderProvider;
  }

  /**
   * Static factory with the same parameters and order as the constructor.
   */
  public static MembersInjector<SiteLeafActivity> create(
      Provider<AssistantEventLogEventHandler> eventLogHandlerProvider,
      Provider<ConfigCache> siteRepositoryProvider,
      Provider<CloudRequestBuilder> siteCloudClientProvider,
      Provider<ProjectSyncManager> projectStoreProvider,
      Provider<DeviceStateUpdater> siteStoreProvider,
      Provider<GpsLocationProvider> siteDataStoreProvider,
      Provider<DeviceMapper> structureStoreProvider, Provider<SiteStateHolder> nodeStoreProvider,
      Provider<ProfileCacheLoader> projectLoaderProvider) {
    return new SiteLeafActivityMembersInjector(eventLogHandlerProvider, siteRepositoryProvider, siteCloudClientProvider, projectStoreProvider, siteStoreProvider, siteDataStoreProvider, structureStoreProvider, nodeStoreProvider, projectLoaderProvider);
  }

  /**
   * Each injection calls get() once per provider. Whether two activities share an instance depends
   * on each binding's scope.
   */
  @Override
  public void injectMembers(SiteLeafActivity instance) {
    injectEventLogHandler(instance, eventLogHandlerProvider.get());
    injectSiteRepository(instance, siteRepositoryProvider.get());
    injectSiteCloudClient(instance, siteCloudClientProvider.get());
    injectProjectStore(instance, projectStoreProvider.get());
    injectSiteStore(instance, siteStoreProvider.get());
    injectSiteDataStore(instance, siteDataStoreProvider.get());
    injectStructureStore(instance, structureStoreProvider.get());
    injectNodeStore(instance, nodeStoreProvider.get());
    injectProjectLoader(instance, projectLoaderProvider.get());
  }

  public static void injectEventLogHandler(SiteLeafActivity instance,
      AssistantEventLogEventHandler eventLogHandler) {
    // This is the only helper here that writes a field with the same name as itself.
    instance.eventLogHandler = eventLogHandler;
  }

  public static void injectSiteRepository(SiteLeafActivity instance, ConfigCache siteRepository) {
    // The ConfigCache is stored as cloudLookup.
    instance.cloudLookup = siteRepository;
  }

  public static void injectSiteCloudClient(SiteLeafActivity instance,
      CloudRequestBuilder siteCloudClient) {
    // The CloudRequestBuilder is stored as cloudRequestBuilder, not in a field named
    // siteCloudClient.
    instance.cloudRequestBuilder = siteCloudClient;
  }

  public static void injectProjectStore(SiteLeafActivity instance, ProjectSyncManager projectStore) {
    // The ProjectSyncManager is stored as pendingChecker.
    instance.pendingChecker = projectStore;
  }

  public static void injectSiteStore(SiteLeafActivity instance, DeviceStateUpdater siteStore) {
    // The DeviceStateUpdater is stored as stateStore.
    instance.stateStore = siteStore;
  }

  public static void injectSiteDataStore(SiteLeafActivity instance,
      GpsLocationProvider siteDataStore) {
    // The GpsLocationProvider is stored as cacheRefresher.
    instance.cacheRefresher = siteDataStore;
  }

  public static void injectStructureStore(SiteLeafActivity instance,
      DeviceMapper structureStore) {
    // The DeviceMapper is stored as deviceLoader.
    instance.deviceLoader = structureStore;
  }

  public static void injectNodeStore(SiteLeafActivity instance, SiteStateHolder nodeStore) {
    // The SiteStateHolder is stored as siteLoader.
    instance.siteLoader = nodeStore;
  }

  public static void injectProjectLoader(SiteLeafActivity instance, ProfileCacheLoader projectLoader) {
    // The ProfileCacheLoader is stored as serviceHelper.
    instance.serviceHelper = projectLoader;
  }
}
