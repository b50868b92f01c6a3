/*
 * Supplies AssistantEventLogEventHandlerImpl instances to Dagger from four providers: a publisher,
 * a Crypto, an Android Context and a CloudConnectorFactory. get() reads each provider once per
 * call and passes the results in that fixed order to newInstance, which calls the handler's
 * constructor. No instance is cached, so each get() yields a new handler.
 */
package ch.evvarix.nfcapp.analytics;

import android.content.Context;

import base.Crypto;

import ch.evvarix.nfcapp.cloud.CloudConnectorFactory;

public final class AssistantEventLogEventHandlerFactory implements dagger.internal.Factory<AssistantEventLogEventHandlerImpl> {
    private final javax.inject.Provider<AnalyticsPublisher> publisherProvider;
    private final javax.inject.Provider<Crypto> cryptoProvider;
    private final javax.inject.Provider<Context> contextProvider;
    private final javax.inject.Provider<CloudConnectorFactory> cloudConnectorFactoryProvider;

    public AssistantEventLogEventHandlerFactory(javax.inject.Provider<AnalyticsPublisher> publisherProvider, javax.inject.Provider<Crypto> cryptoProvider, javax.inject.Provider<Context> contextProvider, javax.inject.Provider<CloudConnectorFactory> cloudConnectorFactoryProvider) {
        this.publisherProvider = publisherProvider;
        this.cryptoProvider = cryptoProvider;
        this.contextProvider = contextProvider;
        this.cloudConnectorFactoryProvider = cloudConnectorFactoryProvider;
    }

    /**
     * Static entry point equal to the constructor; the providers are stored, not queried, until
     * get() runs.
     */
    public static AssistantEventLogEventHandlerFactory create(javax.inject.Provider<AnalyticsPublisher> publisherProvider, javax.inject.Provider<Crypto> cryptoProvider, javax.inject.Provider<Context> contextProvider, javax.inject.Provider<CloudConnectorFactory> cloudConnectorFactoryProvider) {
        return new AssistantEventLogEventHandlerFactory(publisherProvider, cryptoProvider, contextProvider, cloudConnectorFactoryProvider);
    }

    public static AssistantEventLogEventHandlerImpl newInstance(AnalyticsPublisher publisher, Crypto crypto, Context context, CloudConnectorFactory cloudConnectorFactory) {
        return new AssistantEventLogEventHandlerImpl(publisher, crypto, context, cloudConnectorFactory);
    }

    @Override
    public AssistantEventLogEventHandlerImpl get() {
        // Argument order must match the handler constructor's parameter order, since publisher,
        // crypto, context and connector factory are passed positionally.
        return newInstance(publisherProvider.get(), cryptoProvider.get(), contextProvider.get(), cloudConnectorFactoryProvider.get());
    }

}
