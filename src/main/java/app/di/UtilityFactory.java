package app.di;

import app.projectsync.ConfigCache;

import y3.c_2;
import y3.e_2;

/**
 * Supplies the ConfigCache. AppModule.createUtility returns a new one each call.
 */
public final class UtilityFactory implements c_2<ConfigCache> {
  private final AppModule module;

  public UtilityFactory(AppModule module) {
    this.module = module;
  }

  public static UtilityFactory create(AppModule module) {
    return new UtilityFactory(module);
  }

  public static ConfigCache proxyProvide(AppModule instance) {
    return e_2.e(instance.createUtility());
  }

  @Override
  public ConfigCache get() {
    return proxyProvide(module);
  }
}
