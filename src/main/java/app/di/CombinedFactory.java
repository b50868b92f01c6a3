package app.di;

import inject.BindingFactory;
import inject.BindingProvider;
import inject.ProvisionChecks;
import app.projectsync.DeviceMapper;
import app.projectsync.DeviceStateUpdater;
import app.projectsync.SiteStateHolder;
import app.project.update.ProfileCacheLoader;

/**
 * Builds a DeviceStateUpdater from the module and three other bindings. It holds providers, not
 * values, so each dependency is resolved only when get() runs.
 */
public final class CombinedFactory implements BindingFactory<DeviceStateUpdater> {
  private final AppModule module;

  private final BindingProvider<SiteStateHolder> firstProvider;

  private final BindingProvider<DeviceMapper> secondProvider;

  private final BindingProvider<ProfileCacheLoader> thirdProvider;

  public CombinedFactory(AppModule module, BindingProvider<SiteStateHolder> firstProvider,
      BindingProvider<DeviceMapper> secondProvider, BindingProvider<ProfileCacheLoader> thirdProvider) {
    this.module = module;
    this.firstProvider = firstProvider;
    this.secondProvider = secondProvider;
    this.thirdProvider = thirdProvider;
  }

  public static CombinedFactory create(AppModule module, BindingProvider<SiteStateHolder> firstProvider,
      BindingProvider<DeviceMapper> secondProvider, BindingProvider<ProfileCacheLoader> thirdProvider) {
    return new CombinedFactory(module, firstProvider, secondProvider, thirdProvider);
  }

  /**
   * The arguments follow createSyncTask's parameter order: holder, mapper, loader. Keep this order
   * in step with that method.
   */
  public static DeviceStateUpdater proxyProvide(AppModule instance, SiteStateHolder config,
      DeviceMapper environment, ProfileCacheLoader loader) {
    return ProvisionChecks.checkProvided(instance.createSyncTask(config, environment, loader));
  }

  @Override
  public DeviceStateUpdater get() {
    // Providers are called first, second, third on every get(). Nothing is cached here, so each
    // call asks every provider again.
    return proxyProvide(this.module, this.firstProvider.get(), this.secondProvider.get(), this.thirdProvider.get());
  }
}
