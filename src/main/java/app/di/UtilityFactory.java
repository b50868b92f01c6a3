/*
 * Needs no providers. get() calls proxyProvide, which asks AppModule.createConfigCache for a cache
 * and turns a null into a NullPointerException.
 */
package app.di;

import app.projectsync.ConfigCache;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the ConfigCache. AppModule.createConfigCache returns a new one each call.
 */
public final class UtilityFactory implements Factory<ConfigCache> {
  private final AppModule module;

  public UtilityFactory(AppModule module) {
    this.module = module;
  }

  public static UtilityFactory create(AppModule module) {
    return new UtilityFactory(module);
  }

  public static ConfigCache proxyProvide(AppModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.createConfigCache());
  }

  @Override
  public ConfigCache get() {
    // The module builds a new cache per call, so two get() calls return two separate caches.
    return proxyProvide(module);
  }
}
