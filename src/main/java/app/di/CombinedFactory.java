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

  private final Provider<SiteStateHolder> siteStateHolderProvider;

  private final Provider<DeviceMapper> deviceMapperProvider;

  private final Provider<ProfileCacheLoader> profileCacheLoaderProvider;

  public CombinedFactory(AppModule module, Provider<SiteStateHolder> siteStateHolderProvider,
      Provider<DeviceMapper> deviceMapperProvider, Provider<ProfileCacheLoader> profileCacheLoaderProvider) {
    this.module = module;
    this.siteStateHolderProvider = siteStateHolderProvider;
    this.deviceMapperProvider = deviceMapperProvider;
    this.profileCacheLoaderProvider = profileCacheLoaderProvider;
  }

  public static CombinedFactory create(AppModule module, Provider<SiteStateHolder> siteStateHolderProvider,
      Provider<DeviceMapper> deviceMapperProvider, Provider<ProfileCacheLoader> profileCacheLoaderProvider) {
    return new CombinedFactory(module, siteStateHolderProvider, deviceMapperProvider, profileCacheLoaderProvider);
  }

  /**
   * The arguments follow createDeviceStateUpdater's parameter order: holder, mapper, loader. Keep this order
   * in step with that method.
   */
  public static DeviceStateUpdater proxyProvide(AppModule instance, SiteStateHolder siteStateHolder,
      DeviceMapper deviceMapper, ProfileCacheLoader loader) {
    return Preconditions.checkNotNullFromProvides(instance.createDeviceStateUpdater(siteStateHolder, deviceMapper, loader));
  }

  @Override
  public DeviceStateUpdater get() {
    // The holder, mapper and loader providers are called in that order on every get(). Nothing is
    // cached here, so each call asks every provider again.
    return proxyProvide(this.module, this.siteStateHolderProvider.get(), this.deviceMapperProvider.get(), this.profileCacheLoaderProvider.get());
  }
}
