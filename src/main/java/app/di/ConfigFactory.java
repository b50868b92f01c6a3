/*
 * Supplies Settings by calling AppModule.createSettings on each get(). The result is a new
 * Settings.Default, and a null would raise NullPointerException.
 */
package app.di;

import app.settings.Settings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ConfigFactory implements Factory<Settings> {
  private final AppModule module;

  public ConfigFactory(AppModule module) {
    this.module = module;
  }

  public static ConfigFactory create(AppModule module) {
    return new ConfigFactory(module);
  }

  public static Settings proxyProvide(AppModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.createSettings());
  }

  @Override
  public Settings get() {
    // No providers are involved; the module alone builds the value.
    return proxyProvide(module);
  }
}
