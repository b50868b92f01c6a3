package app.di;

import android.content.Context;

import ch.evvarix.nfcapp.cloud.CloudUploadHandler;
import ch.evvarix.nfcapp.cloud.impl.CloudUploadErrorHandler;

import inject.BindingFactory;
import inject.BindingProvider;
import inject.ProvisionChecks;

/**
 * Builds CloudUploadErrorHandler from an Android Context and a CloudUploadHandler binding.
 */
public final class CloudClientFactory implements BindingFactory<CloudUploadErrorHandler> {
  private final AppModule module;

  private final BindingProvider<Context> contextProvider;

  private final BindingProvider<CloudUploadHandler> connectorProvider;

  public CloudClientFactory(AppModule module, BindingProvider<Context> contextProvider,
      BindingProvider<CloudUploadHandler> connectorProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.connectorProvider = connectorProvider;
  }

  public static CloudClientFactory create(AppModule module, BindingProvider<Context> contextProvider,
      BindingProvider<CloudUploadHandler> connectorProvider) {
    return new CloudClientFactory(module, contextProvider, connectorProvider);
  }

  /**
   * The context comes first and the connector second, matching createCloudHandlerImpl.
   */
  public static CloudUploadErrorHandler proxyProvide(AppModule instance, Context context,
      CloudUploadHandler connector) {
    return ProvisionChecks.checkProvided(instance.createCloudHandlerImpl(context, connector));
  }

  @Override
  public CloudUploadErrorHandler get() {
    // Both providers are called on each get(). The Context instance passed depends entirely on how
    // its provider is bound.
    return proxyProvide(this.module, this.contextProvider.get(), this.connectorProvider.get());
  }
}
