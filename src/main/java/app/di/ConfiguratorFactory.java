/*
 * Supplies an ApplicationConfigurator by calling AppModule.createConfigurator, which builds a new
 * ApplicationConfiguratorImpl each time. A null return raises NullPointerException.
 */
package app.di;

import appconfig.ApplicationConfigurator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ConfiguratorFactory implements Factory<ApplicationConfigurator> {
  private final AppModule module;

  public ConfiguratorFactory(AppModule module) {
    this.module = module;
  }

  public static ConfiguratorFactory create(AppModule module) {
    return new ConfiguratorFactory(module);
  }

  public static ApplicationConfigurator proxyProvide(AppModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.createConfigurator());
  }

  @Override
  public ApplicationConfigurator get() {
    // Needs only the module, since createConfigurator takes no arguments.
    return proxyProvide(module);
  }
}
