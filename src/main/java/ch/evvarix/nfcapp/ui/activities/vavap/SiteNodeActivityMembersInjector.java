/*
 * Fills the six @Inject fields of SiteNodeActivity. The constructor stores one provider per
 * dependency, and injectMembers takes one value from each and writes it through a static helper.
 * Two providers share the type ProjectSyncManager but feed different fields, and most helper names
 * do not match the fields they write.
 */
package ch.evvarix.nfcapp.ui.activities.vavap;

import app.project.update.ProjectUpdater;
import app.projectsync.DeviceMapper;
import app.projectsync.ProjectSyncManager;
import app.projectsync.SiteStateHolder;

import ch.evvarix.nfcapp.persistence.SiteProjectRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SiteNodeActivityMembersInjector implements MembersInjector<SiteNodeActivity> {
  private final Provider<ProjectSyncManager> projectStoreProvider;

  private final Provider<DeviceMapper> structureStoreProvider;

  /**
   * This is the second ProjectSyncManager provider. It feeds pendingChecker, while
   * projectStoreProvider feeds projectChecker, and whether both yield the same object depends on
   * their bindings.
   */
  private final Provider<ProjectSyncManager> projectSourceProvider;

  private final Provider<SiteStateHolder> nodeStoreProvider;

  private final Provider<SiteProjectRepository> projectRepositoryProvider;

  private final Provider<ProjectUpdater> nodeLoaderProvider;

  /**
   * The first and third parameters have the same type. Swapping them still compiles and silently
   * exchanges what projectChecker and pendingChecker receive.
   */
  public SiteNodeActivityMembersInjector(Provider<ProjectSyncManager> projectStoreProvider,
      Provider<DeviceMapper> structureStoreProvider,
      Provider<ProjectSyncManager> projectSourceProvider,
      Provider<SiteStateHolder> nodeStoreProvider,
      Provider<SiteProjectRepository> projectRepositoryProvider,
      Provider<ProjectUpdater> nodeLoaderProvider) {
    this.projectStoreProvider = projectStoreProvider;
    this.structureStoreProvider = structureStoreProvider;
    this.projectSourceProvider = projectSourceProvider;
    this.nodeStoreProvider = nodeStoreProvider;
    this.projectRepositoryProvider = projectRepositoryProvider;
    this.nodeLoaderProvider = nodeLoaderProvider;
  }

  public static MembersInjector<SiteNodeActivity> create(
      Provider<ProjectSyncManager> projectStoreProvider,
      Provider<DeviceMapper> structureStoreProvider,
      Provider<ProjectSyncManager> projectSourceProvider,
      Provider<SiteStateHolder> nodeStoreProvider,
      Provider<SiteProjectRepository> projectRepositoryProvider,
      Provider<ProjectUpdater> nodeLoaderProvider) {
    return new SiteNodeActivityMembersInjector(projectStoreProvider, structureStoreProvider, projectSourceProvider, nodeStoreProvider, projectRepositoryProvider, nodeLoaderProvider);
  }

  /**
   * Runs the helpers in declaration order, with one get() per provider.
   */
  @Override
  public void injectMembers(SiteNodeActivity instance) {
    injectProjectStore(instance, projectStoreProvider.get());
    injectStructureStore(instance, structureStoreProvider.get());
    injectProjectSource(instance, projectSourceProvider.get());
    injectNodeStore(instance, nodeStoreProvider.get());
    injectProjectRepository(instance, projectRepositoryProvider.get());
    injectNodeLoader(instance, nodeLoaderProvider.get());
  }

  public static void injectProjectStore(SiteNodeActivity instance,
      ProjectSyncManager projectStore) {
    instance.projectChecker = projectStore;
  }

  public static void injectStructureStore(SiteNodeActivity instance,
      DeviceMapper structureStore) {
    // The DeviceMapper is stored as navigator.
    instance.navigator = structureStore;
  }

  public static void injectProjectSource(SiteNodeActivity instance,
      ProjectSyncManager projectSource) {
    instance.pendingChecker = projectSource;
  }

  public static void injectNodeStore(SiteNodeActivity instance, SiteStateHolder nodeStore) {
    // The SiteStateHolder is stored as siteLoader.
    instance.siteLoader = nodeStore;
  }

  public static void injectProjectRepository(SiteNodeActivity instance,
      SiteProjectRepository projectRepository) {
    // Note the crossed names: injectProjectRepository writes the field projectStore, while
    // injectProjectStore writes projectChecker.
    instance.projectStore = projectRepository;
  }

  public static void injectNodeLoader(SiteNodeActivity instance, ProjectUpdater nodeLoader) {
    // The ProjectUpdater is stored as cloudSync.
    instance.cloudSync = nodeLoader;
  }
}
