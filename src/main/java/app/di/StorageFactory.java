package app.di;

import android.content.Context;

import versionconfig.VersionCheckerConfig;

import y3.c_2;
import y3.e_2;
import y3.f_2;

/**
 * Supplies the VersionCheckerConfig, which AppModule.createStorage builds as a
 * ZoneEaseVersionCheckConfig from the injected Context.
 */
public final class StorageFactory implements c_2<VersionCheckerConfig> {
  private final AppModule module;

  private final f_2<Context> contextProvider;

  public StorageFactory(AppModule module, f_2<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  public static StorageFactory create(AppModule module, f_2<Context> contextProvider) {
    return new StorageFactory(module, contextProvider);
  }

  public static VersionCheckerConfig proxyProvide(AppModule instance, Context context) {
    return e_2.e(instance.createStorage(context));
  }

  @Override
  public VersionCheckerConfig get() {
    // The Context is fetched from its provider on each call, not stored.
    return proxyProvide(module, contextProvider.get());
  }
}
