/*
 * On each get(), resolves the Android Context from its provider and passes it, with the module, to
 * proxyProvide, which rejects a null config.
 */
package app.di;

import android.content.Context;

import versionconfig.VersionCheckerConfig;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies the VersionCheckerConfig, which AppModule.createVersionCheckerConfig builds as a
 * ZoneEaseVersionCheckConfig from the injected Context.
 */
public final class StorageFactory implements Factory<VersionCheckerConfig> {
  private final AppModule module;

  /**
   * Queried once per get(). The Context it yields goes to the config constructor.
   */
  private final Provider<Context> contextProvider;

  public StorageFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  public static StorageFactory create(AppModule module, Provider<Context> contextProvider) {
    return new StorageFactory(module, contextProvider);
  }

  public static VersionCheckerConfig proxyProvide(AppModule instance, Context context) {
    // createVersionCheckerConfig constructs a new config per call, so each get() returns a
    // distinct object even when the Context is the same.
    return Preconditions.checkNotNullFromProvides(instance.createVersionCheckerConfig(context));
  }

  @Override
  public VersionCheckerConfig get() {
    return proxyProvide(module, contextProvider.get());
  }
}
