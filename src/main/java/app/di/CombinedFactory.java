package app.di;

import dagger.internal.Factory;
import javax.inject.Provider;
import dagger.internal.Preconditions;
import app.projectsync.DeviceMapper;
import app.projectsync.DeviceStateUpdater;
import app.projectsync.SiteStateHolder;
import app.project.update.ProfileCacheLoader;

/**
 * Builds a DeviceStateUpdater from the module and three other bindings. It holds providers, not
 * values, so each dependency is resolved only when get() runs.
 */
public final class CombinedFactory implements Factory<DeviceStateUpdater> {
  private final AppModule module;

  private final Provider<SiteStateHolder> firstProvider;

  private final Provider<DeviceMapper> secondProvider;

  private final Provider<ProfileCacheLoader> thirdProvider;

  public CombinedFactory(AppModule module, Provider<SiteStateHolder> firstProvider,
      Provider<DeviceMapper> secondProvider, Provider<ProfileCacheLoader> thirdProvider) {
    this.module = module;
    this.firstProvider = firstProvider;
    this.secondProvider = secondProvider;
    this.thirdProvider = thirdProvider;
  }

  public static CombinedFactory create(AppModule module, Provider<SiteStateHolder> firstProvider,
      Provider<DeviceMapper> secondProvider, Provider<ProfileCacheLoader> thirdProvider) {
    return new CombinedFactory(module, firstProvider, secondProvider, thirdProvider);
  }

  /**
   * The arguments follow createDeviceStateUpdater's parameter order: holder, mapper, loader. Keep this order
   * in step with that method.
   */
  public static DeviceStateUpdater proxyProvide(AppModule instance, SiteStateHolder config,
      DeviceMapper environment, ProfileCacheLoader loader) {
    return Preconditions.checkNotNullFromProvides(instance.createDeviceStateUpdater(config, environment, loader));
  }

  @Override
  public DeviceStateUpdater get() {
    // Providers are called first, second, third on every get(). Nothing is cached here, so each
    // call asks every provider again.
    return proxyProvide(this.module, this.firstProvider.get(), this.secondProvider.get(), this.thirdProvider.get());
  }
}
