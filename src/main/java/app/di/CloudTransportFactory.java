/*
 * Supplies a CloudUploadHandler. It resolves a CloudRequestHandler and passes it through
 * AppModule.bindCloudTransport, which returns the same object as the wider type.
 */
package app.di;

import ch.evvarix.nfcapp.cloud.CloudUploadHandler;
import ch.evvarix.nfcapp.cloud.impl.CloudRequestHandler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class CloudTransportFactory implements Factory<CloudUploadHandler> {
  private final AppModule module;

  private final Provider<CloudRequestHandler> cloudRequestHandlerProvider;

  public CloudTransportFactory(
      AppModule module, Provider<CloudRequestHandler> cloudRequestHandlerProvider) {
    this.module = module;
    this.cloudRequestHandlerProvider = cloudRequestHandlerProvider;
  }

  public static CloudTransportFactory create(
      AppModule module, Provider<CloudRequestHandler> cloudRequestHandlerProvider) {
    return new CloudTransportFactory(module, cloudRequestHandlerProvider);
  }

  public static CloudUploadHandler proxyProvide(
      AppModule instance, CloudRequestHandler cloudTransport) {
    // Because bindCloudTransport returns its argument, the null check fails only if the provider
    // gave null.
    return Preconditions.checkNotNullFromProvides(instance.bindCloudTransport(cloudTransport));
  }

  @Override
  public CloudUploadHandler get() {
    // The provider is queried on each call, and this factory caches nothing.
    return proxyProvide(module, cloudRequestHandlerProvider.get());
  }
}
