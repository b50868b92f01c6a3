/*
 * Supplies a CloudRequestHandler by passing a CloudConnectorFactory from its provider to the
 * module's createCloudRequestHandler. get() resolves the provider on each call and delegates to
 * the static proxyProvide, which throws through checkNotNullFromProvides if the module returns
 * null.
 */
package app.di;

import ch.evvarix.nfcapp.cloud.CloudConnectorFactory;
import ch.evvarix.nfcapp.cloud.impl.CloudRequestHandler;

import dagger.internal.Factory;
import javax.inject.Provider;
import dagger.internal.Preconditions;

public final class CloudConnectorFactory2 implements Factory<CloudRequestHandler> {
  private final AppModule module;

  private final Provider<CloudConnectorFactory> factoryProvider;

  public CloudConnectorFactory2(AppModule module, Provider<CloudConnectorFactory> factoryProvider) {
    this.module = module;
    this.factoryProvider = factoryProvider;
  }

  public static CloudConnectorFactory2 create(AppModule module,
      Provider<CloudConnectorFactory> factoryProvider) {
    return new CloudConnectorFactory2(module, factoryProvider);
  }

  public static CloudRequestHandler proxyProvide(AppModule instance, CloudConnectorFactory factory) {
    return Preconditions.checkNotNullFromProvides(instance.createCloudRequestHandler(factory));
  }

  @Override
  public CloudRequestHandler get() {
    // No caching here: every call fetches the factory anew and builds through the module again.
    return proxyProvide(this.module, this.factoryProvider.get());
  }
}
