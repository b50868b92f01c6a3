package app.di;

import ch.evvarix.nfcapp.cloud.CloudConnectorFactory;
import ch.evvarix.nfcapp.cloud.impl.CloudRequestHandler;

import inject.BindingFactory;
import inject.BindingProvider;
import inject.ProvisionChecks;

/**
 * Wraps a CloudConnectorFactory binding into a CloudRequestHandler through the module.
 */
public final class CloudConnectorFactory2 implements BindingFactory<CloudRequestHandler> {
  private final AppModule module;

  private final BindingProvider<CloudConnectorFactory> factoryProvider;

  public CloudConnectorFactory2(AppModule module, BindingProvider<CloudConnectorFactory> factoryProvider) {
    this.module = module;
    this.factoryProvider = factoryProvider;
  }

  public static CloudConnectorFactory2 create(AppModule module,
      BindingProvider<CloudConnectorFactory> factoryProvider) {
    return new CloudConnectorFactory2(module, factoryProvider);
  }

  public static CloudRequestHandler proxyProvide(AppModule instance, CloudConnectorFactory factory) {
    return ProvisionChecks.checkProvided(instance.createCloudTransportImpl(factory));
  }

  @Override
  public CloudRequestHandler get() {
    // The connector factory is resolved on each get(); nothing is cached here.
    return proxyProvide(this.module, this.factoryProvider.get());
  }
}
