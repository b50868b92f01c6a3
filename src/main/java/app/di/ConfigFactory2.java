/*
 * Each get() goes through the static proxyProvide into the module, and checkNotNullFromProvides
 * turns a null holder into an exception instead of handing it on.
 */
package app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import app.projectsync.SiteStateHolder;

/**
 * Supplies SiteStateHolder from the module's createSiteStateHolder(); the factory has no dependencies of
 * its own.
 */
public final class ConfigFactory2 implements Factory<SiteStateHolder> {
  private final AppModule module;

  public ConfigFactory2(AppModule module) {
    this.module = module;
  }

  public static ConfigFactory2 create(AppModule module) {
    return new ConfigFactory2(module);
  }

  public static SiteStateHolder proxyProvide(AppModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.createSiteStateHolder());
  }

  @Override
  public SiteStateHolder get() {
    // Calls the module on every get(); this class keeps no instance of its own between calls.
    return proxyProvide(this.module);
  }
}
