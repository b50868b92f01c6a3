package app.di;

import ch.evvarix.nfcapp.cloud.CloudRequestType;
import ch.evvarix.nfcapp.cloud.impl.CloudUploadErrorHandler;

import y3.c_2;
import y3.e_2;
import y3.f_2;

/**
 * Exposes the CloudUploadErrorHandler as a CloudRequestType. bindCloudHandler returns that same
 * object, and in AppModule it is the only CloudRequestType source.
 */
public final class CloudHandlerFactory implements c_2<CloudRequestType> {
  private final AppModule module;

  private final f_2<CloudUploadErrorHandler> cloudUploadErrorHandlerProvider;

  public CloudHandlerFactory(
      AppModule module, f_2<CloudUploadErrorHandler> cloudUploadErrorHandlerProvider) {
    this.module = module;
    this.cloudUploadErrorHandlerProvider = cloudUploadErrorHandlerProvider;
  }

  public static CloudHandlerFactory create(
      AppModule module, f_2<CloudUploadErrorHandler> cloudUploadErrorHandlerProvider) {
    return new CloudHandlerFactory(module, cloudUploadErrorHandlerProvider);
  }

  public static CloudRequestType proxyProvide(
      AppModule instance, CloudUploadErrorHandler cloudUploadErrorHandler) {
    return e_2.e(instance.bindCloudHandler(cloudUploadErrorHandler));
  }

  @Override
  public CloudRequestType get() {
    // The provider is asked on each call, so any sharing depends on it.
    return proxyProvide(module, cloudUploadErrorHandlerProvider.get());
  }
}
