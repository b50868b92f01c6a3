package app.di;

import app.projectsync.ConfigCache;
import ch.evvarix.nfcapp.application.ApplicationPreferences;
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory;
import ch.evvarix.nfcapp.cloud.CloudRequestType;
import ch.evvarix.nfcapp.cloud.LogoutHandler;
import ch.evvarix.nfcapp.persistence.CloudRequestStore;
import ch.evvarix.nfcapp.persistence.ProjectOverviewStore;
import ch.evvarix.nfcapp.persistence.SiteProjectRepository;
import ch.evvarix.nfcapp.persistence.UpdatedProjectsStore;
import ch.evvarix.nfcapp.ui.activities.ActionBarHandlerImpl;

import v3.b_2;

import versioncheck.AppVersionChecker;

import y3.c_2;
import y3.e_2;
import y3.f_2;

/**
 * Supplies the ActionBarHandlerImpl from eleven dependencies through
 * AppModule.createActionBarHandler. All eleven types differ, so a reordered argument fails to
 * compile instead of silently swapping roles.
 */
public final class ActionBarHandlerImplFactory implements c_2<ActionBarHandlerImpl> {
  private final AppModule module;

  private final f_2<b_2> eventBusProvider;

  private final f_2<ProjectOverviewStore> projectOverviewStoreProvider;

  private final f_2<SiteProjectRepository> siteProjectRepositoryProvider;

  private final f_2<UpdatedProjectsStore> updatedProjectsStoreProvider;

  private final f_2<ConfigCache> configCacheProvider;

  private final f_2<CloudRequestStore> cloudRequestStoreProvider;

  private final f_2<CloudConnectorFactory> factoryProvider;

  private final f_2<AppVersionChecker> appVersionCheckerProvider;

  private final f_2<ApplicationPreferences> preferencesProvider;

  /**
   * Typed as the interface. In AppModule, the only CloudRequestType source is bindCloudHandler,
   * which returns a CloudUploadErrorHandler.
   */
  private final f_2<CloudRequestType> handlerProvider;

  private final f_2<LogoutHandler> logoutHandlerProvider;

  public ActionBarHandlerImplFactory(
      AppModule module,
      f_2<b_2> eventBusProvider,
      f_2<ProjectOverviewStore> projectOverviewStoreProvider,
      f_2<SiteProjectRepository> siteProjectRepositoryProvider,
      f_2<UpdatedProjectsStore> updatedProjectsStoreProvider,
      f_2<ConfigCache> configCacheProvider,
      f_2<CloudRequestStore> cloudRequestStoreProvider,
      f_2<CloudConnectorFactory> factoryProvider,
      f_2<AppVersionChecker> appVersionCheckerProvider,
      f_2<ApplicationPreferences> preferencesProvider,
      f_2<CloudRequestType> handlerProvider,
      f_2<LogoutHandler> logoutHandlerProvider) {
    this.module = module;
    this.eventBusProvider = eventBusProvider;
    this.projectOverviewStoreProvider = projectOverviewStoreProvider;
    this.siteProjectRepositoryProvider = siteProjectRepositoryProvider;
    this.updatedProjectsStoreProvider = updatedProjectsStoreProvider;
    this.configCacheProvider = configCacheProvider;
    this.cloudRequestStoreProvider = cloudRequestStoreProvider;
    this.factoryProvider = factoryProvider;
    this.appVersionCheckerProvider = appVersionCheckerProvider;
    this.preferencesProvider = preferencesProvider;
    this.handlerProvider = handlerProvider;
    this.logoutHandlerProvider = logoutHandlerProvider;
  }

  public static ActionBarHandlerImplFactory create(
      AppModule module,
      f_2<b_2> eventBusProvider,
      f_2<ProjectOverviewStore> projectOverviewStoreProvider,
      f_2<SiteProjectRepository> siteProjectRepositoryProvider,
      f_2<UpdatedProjectsStore> updatedProjectsStoreProvider,
      f_2<ConfigCache> configCacheProvider,
      f_2<CloudRequestStore> cloudRequestStoreProvider,
      f_2<CloudConnectorFactory> factoryProvider,
      f_2<AppVersionChecker> appVersionCheckerProvider,
      f_2<ApplicationPreferences> preferencesProvider,
      f_2<CloudRequestType> handlerProvider,
      f_2<LogoutHandler> logoutHandlerProvider) {
    return new ActionBarHandlerImplFactory(
        module,
        eventBusProvider,
        projectOverviewStoreProvider,
        siteProjectRepositoryProvider,
        updatedProjectsStoreProvider,
        configCacheProvider,
        cloudRequestStoreProvider,
        factoryProvider,
        appVersionCheckerProvider,
        preferencesProvider,
        handlerProvider,
        logoutHandlerProvider);
  }

  /**
   * Static entry for callers that already hold every dependency. The parameter order mirrors
   * createActionBarHandler, whose spelling siteProjectRepositor is kept.
   */
  public static ActionBarHandlerImpl proxyProvide(
      AppModule instance,
      b_2 eventBus,
      ProjectOverviewStore projectOverviewStore,
      SiteProjectRepository siteProjectRepositor,
      UpdatedProjectsStore updatedProjectsStore,
      ConfigCache configCache,
      CloudRequestStore cloudRequestStore,
      CloudConnectorFactory factory,
      AppVersionChecker appVersionChecker,
      ApplicationPreferences prefs,
      CloudRequestType handler,
      LogoutHandler logoutHandler) {
    return e_2.e(
        instance.createActionBarHandler(
            eventBus,
            projectOverviewStore,
            siteProjectRepositor,
            updatedProjectsStore,
            configCache,
            cloudRequestStore,
            factory,
            appVersionChecker,
            prefs,
            handler,
            logoutHandler));
  }

  @Override
  public ActionBarHandlerImpl get() {
    // Every call fetches all eleven dependencies again, left to right in the order written, then
    // builds a new handler through the module. Reordering these calls changes only when each
    // provider runs.
    return proxyProvide(
        module,
        eventBusProvider.get(),
        projectOverviewStoreProvider.get(),
        siteProjectRepositoryProvider.get(),
        updatedProjectsStoreProvider.get(),
        configCacheProvider.get(),
        cloudRequestStoreProvider.get(),
        factoryProvider.get(),
        appVersionCheckerProvider.get(),
        preferencesProvider.get(),
        handlerProvider.get(),
        logoutHandlerProvider.get());
  }
}
