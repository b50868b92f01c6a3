package app.di;

import app.settings.Settings;

import y3.c_2;
import y3.e_2;

/**
 * Supplies Settings from AppModule.createSettings, and every get() goes back to the module instead
 * of keeping a result.
 */
public final class ConfigFactory implements c_2<Settings> {
  private final AppModule module;

  public ConfigFactory(AppModule module) {
    this.module = module;
  }

  public static ConfigFactory create(AppModule module) {
    return new ConfigFactory(module);
  }

  public static Settings proxyProvide(AppModule instance) {
    return e_2.e(instance.createSettings());
  }

  @Override
  public Settings get() {
    return proxyProvide(module);
  }
}
