package app.di;

import appconfig.ApplicationConfigurator;

import y3.c_2;
import y3.e_2;

/**
 * Supplies the ApplicationConfigurator. AppModule.createConfigurator returns a new
 * ApplicationConfiguratorImpl on each call.
 */
public final class ConfiguratorFactory implements c_2<ApplicationConfigurator> {
  private final AppModule module;

  public ConfiguratorFactory(AppModule module) {
    this.module = module;
  }

  public static ConfiguratorFactory create(AppModule module) {
    return new ConfiguratorFactory(module);
  }

  public static ApplicationConfigurator proxyProvide(AppModule instance) {
    return e_2.e(instance.createConfigurator());
  }

  @Override
  public ApplicationConfigurator get() {
    return proxyProvide(module);
  }
}
