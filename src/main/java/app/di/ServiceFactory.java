/*
 * Each get() routes through the static proxyProvide into the module, and checkNotNullFromProvides
 * throws rather than returning a null provider.
 */
package app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import app.projectsync.GpsLocationProvider;

/**
 * Supplies GpsLocationProvider from the module's createGpsLocationProvider(); it needs only the module.
 */
public final class ServiceFactory implements Factory<GpsLocationProvider> {
  private final AppModule module;

  public ServiceFactory(AppModule module) {
    this.module = module;
  }

  public static ServiceFactory create(AppModule module) {
    return new ServiceFactory(module);
  }

  public static GpsLocationProvider proxyProvide(AppModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.createGpsLocationProvider());
  }

  @Override
  public GpsLocationProvider get() {
    // The module is called again on every get(); this class caches nothing between calls.
    return proxyProvide(this.module);
  }
}
