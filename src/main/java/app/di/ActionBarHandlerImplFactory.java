/*
 * Builds an ActionBarHandlerImpl from the AppModule instance and eleven dependencies, each held as
 * a provider. get() resolves every provider in declaration order and hands the values to the
 * static proxyProvide. proxyProvide calls AppModule.createActionBarHandler and rejects a null
 * result. Callers that already hold the dependencies can call proxyProvide directly, so both paths
 * build the handler the same way. Nothing is cached here: each get() builds a new handler, and
 * whether its dependencies are fresh depends on the providers.
 */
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

import com.squareup.otto.Bus;

import versioncheck.AppVersionChecker;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ActionBarHandlerImplFactory implements Factory<ActionBarHandlerImpl> {
  private final AppModule module;

  private final Provider<Bus> eventBusProvider;

  private final Provider<ProjectOverviewStore> projectOverviewStoreProvider;

  private final Provider<SiteProjectRepository> siteProjectRepositoryProvider;

  private final Provider<UpdatedProjectsStore> updatedProjectsStoreProvider;

  private final Provider<ConfigCache> configCacheProvider;

  private final Provider<CloudRequestStore> cloudRequestStoreProvider;

  private final Provider<CloudConnectorFactory> factoryProvider;

  private final Provider<AppVersionChecker> appVersionCheckerProvider;

  private final Provider<ApplicationPreferences> preferencesProvider;

  /**
   * This is the only CloudRequestType provider. The field name does not mention the type, so it
   * lines up with createActionBarHandler's handler parameter by position.
   */
  private final Provider<CloudRequestType> handlerProvider;

  private final Provider<LogoutHandler> logoutHandlerProvider;

  /**
   * Stores the providers without calling any of them, so building the factory creates none of the
   * dependencies. They are resolved only in get().
   */
  public ActionBarHandlerImplFactory(
      AppModule module,
      Provider<Bus> eventBusProvider,
      Provider<ProjectOverviewStore> projectOverviewStoreProvider,
      Provider<SiteProjectRepository> siteProjectRepositoryProvider,
      Provider<UpdatedProjectsStore> updatedProjectsStoreProvider,
      Provider<ConfigCache> configCacheProvider,
      Provider<CloudRequestStore> cloudRequestStoreProvider,
      Provider<CloudConnectorFactory> factoryProvider,
      Provider<AppVersionChecker> appVersionCheckerProvider,
      Provider<ApplicationPreferences> preferencesProvider,
      Provider<CloudRequestType> handlerProvider,
      Provider<LogoutHandler> logoutHandlerProvider) {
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

  /**
   * A static alternative to the constructor with the same parameter list. It adds no checks, so a
   * null provider shows up only when get() dereferences it.
   */
  public static ActionBarHandlerImplFactory create(
      AppModule module,
      Provider<Bus> eventBusProvider,
      Provider<ProjectOverviewStore> projectOverviewStoreProvider,
      Provider<SiteProjectRepository> siteProjectRepositoryProvider,
      Provider<UpdatedProjectsStore> updatedProjectsStoreProvider,
      Provider<ConfigCache> configCacheProvider,
      Provider<CloudRequestStore> cloudRequestStoreProvider,
      Provider<CloudConnectorFactory> factoryProvider,
      Provider<AppVersionChecker> appVersionCheckerProvider,
      Provider<ApplicationPreferences> preferencesProvider,
      Provider<CloudRequestType> handlerProvider,
      Provider<LogoutHandler> logoutHandlerProvider) {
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
   * createActionBarHandler.
   */
  public static ActionBarHandlerImpl proxyProvide(
      AppModule instance,
      Bus eventBus,
      ProjectOverviewStore projectOverviewStore,
      SiteProjectRepository siteProjectRepository,
      UpdatedProjectsStore updatedProjectsStore,
      ConfigCache configCache,
      CloudRequestStore cloudRequestStore,
      CloudConnectorFactory factory,
      AppVersionChecker appVersionChecker,
      ApplicationPreferences prefs,
      CloudRequestType handler,
      LogoutHandler logoutHandler) {
    // A null from createActionBarHandler fails here at once with a NullPointerException instead of
    // reaching the caller. Because the module always constructs a new object, this check passes
    // whenever the call returns normally.
    return Preconditions.checkNotNullFromProvides(
        instance.createActionBarHandler(
            eventBus,
            projectOverviewStore,
            siteProjectRepository,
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
    // Arguments are evaluated left to right, so eventBusProvider is asked first and
    // logoutHandlerProvider last. A provider that throws stops the remaining providers from being
    // queried.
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
