/*
 * Builds a CloudUploadErrorHandler by feeding a Context and a CloudUploadHandler into the module's
 * createCloudUploadErrorHandler. The constructor, or create, stores the module and both providers;
 * get() pulls each dependency from its provider and routes through the static proxyProvide, which
 * callers can also use directly with ready instances. A null return from the module method is
 * turned into an exception by checkNotNullFromProvides.
 */
package app.di;

import android.content.Context;

import ch.evvarix.nfcapp.cloud.CloudUploadHandler;
import ch.evvarix.nfcapp.cloud.impl.CloudUploadErrorHandler;

import dagger.internal.Factory;
import javax.inject.Provider;
import dagger.internal.Preconditions;

public final class CloudClientFactory implements Factory<CloudUploadErrorHandler> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  private final Provider<CloudUploadHandler> connectorProvider;

  public CloudClientFactory(AppModule module, Provider<Context> contextProvider,
      Provider<CloudUploadHandler> connectorProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.connectorProvider = connectorProvider;
  }

  public static CloudClientFactory create(AppModule module, Provider<Context> contextProvider,
      Provider<CloudUploadHandler> connectorProvider) {
    return new CloudClientFactory(module, contextProvider, connectorProvider);
  }

  /**
   * The context comes first and the connector second, matching createCloudUploadErrorHandler.
   */
  public static CloudUploadErrorHandler proxyProvide(AppModule instance, Context context,
      CloudUploadHandler connector) {
    return Preconditions.checkNotNullFromProvides(instance.createCloudUploadErrorHandler(context, connector));
  }

  @Override
  public CloudUploadErrorHandler get() {
    // Nothing is cached: each get() asks both providers again and calls the module again, so
    // whether instances are shared depends on the providers passed in.
    return proxyProvide(this.module, this.contextProvider.get(), this.connectorProvider.get());
  }
}
