/*
 * Supplies a CloudRequestType. It resolves a CloudUploadErrorHandler and passes it through
 * AppModule.bindCloudHandler, which returns that same object.
 */
package app.di;

import ch.evvarix.nfcapp.cloud.CloudRequestType;
import ch.evvarix.nfcapp.cloud.impl.CloudUploadErrorHandler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class CloudHandlerFactory implements Factory<CloudRequestType> {
  private final AppModule module;

  private final Provider<CloudUploadErrorHandler> cloudUploadErrorHandlerProvider;

  public CloudHandlerFactory(
      AppModule module, Provider<CloudUploadErrorHandler> cloudUploadErrorHandlerProvider) {
    this.module = module;
    this.cloudUploadErrorHandlerProvider = cloudUploadErrorHandlerProvider;
  }

  public static CloudHandlerFactory create(
      AppModule module, Provider<CloudUploadErrorHandler> cloudUploadErrorHandlerProvider) {
    return new CloudHandlerFactory(module, cloudUploadErrorHandlerProvider);
  }

  public static CloudRequestType proxyProvide(
      AppModule instance, CloudUploadErrorHandler cloudUploadErrorHandler) {
    // bindCloudHandler returns its argument, so the null check fails only when the provider itself
    // gave null. Otherwise the handler comes back unchanged.
    return Preconditions.checkNotNullFromProvides(instance.bindCloudHandler(cloudUploadErrorHandler));
  }

  @Override
  public CloudRequestType get() {
    // Resolves the provider on each call, so whether the handler is new each time depends on that
    // provider.
    return proxyProvide(module, cloudUploadErrorHandlerProvider.get());
  }
}
