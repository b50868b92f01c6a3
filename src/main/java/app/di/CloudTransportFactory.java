package app.di;

import ch.evvarix.nfcapp.cloud.CloudUploadHandler;
import ch.evvarix.nfcapp.cloud.impl.CloudRequestHandler;

import y3.c_2;
import y3.e_2;
import y3.f_2;

/**
 * Exposes the CloudRequestHandler as a CloudUploadHandler. bindCloudTransport returns that same
 * object, so no new transport is built here.
 */
public final class CloudTransportFactory implements c_2<CloudUploadHandler> {
  private final AppModule module;

  private final f_2<CloudRequestHandler> cloudRequestHandlerProvider;

  public CloudTransportFactory(
      AppModule module, f_2<CloudRequestHandler> cloudRequestHandlerProvider) {
    this.module = module;
    this.cloudRequestHandlerProvider = cloudRequestHandlerProvider;
  }

  public static CloudTransportFactory create(
      AppModule module, f_2<CloudRequestHandler> cloudRequestHandlerProvider) {
    return new CloudTransportFactory(module, cloudRequestHandlerProvider);
  }

  public static CloudUploadHandler proxyProvide(
      AppModule instance, CloudRequestHandler cloudTransport) {
    return e_2.e(instance.bindCloudTransport(cloudTransport));
  }

  @Override
  public CloudUploadHandler get() {
    // The handler provider is asked anew on each call.
    return proxyProvide(module, cloudRequestHandlerProvider.get());
  }
}
