package ch.evvarix.nfcapp.analytics;

import android.content.Context;

import base.Crypto;

import ch.evvarix.nfcapp.cloud.CloudConnectorFactory;

/**
 * Builds AssistantEventLogEventHandlerImpl from four providers. No instance is cached, so every
 * get() yields a new handler.
 */
public final class AssistantEventLogEventHandlerFactory implements y3.c_2<AssistantEventLogEventHandlerImpl> {
    private final y3.f_2<AnalyticsPublisher> publisherProvider;
    private final y3.f_2<Crypto> cryptoProvider;
    private final y3.f_2<Context> contextProvider;
    private final y3.f_2<CloudConnectorFactory> cloudConnectorFactoryProvider;

    public AssistantEventLogEventHandlerFactory(y3.f_2<AnalyticsPublisher> publisherProvider, y3.f_2<Crypto> cryptoProvider, y3.f_2<Context> contextProvider, y3.f_2<CloudConnectorFactory> cloudConnectorFactoryProvider) {
        this.publisherProvider = publisherProvider;
        this.cryptoProvider = cryptoProvider;
        this.contextProvider = contextProvider;
        this.cloudConnectorFactoryProvider = cloudConnectorFactoryProvider;
    }

    /**
     * Static entry point that mirrors the constructor, with the providers in the same order.
     */
    public static AssistantEventLogEventHandlerFactory create(y3.f_2<AnalyticsPublisher> publisherProvider, y3.f_2<Crypto> cryptoProvider, y3.f_2<Context> contextProvider, y3.f_2<CloudConnectorFactory> cloudConnectorFactoryProvider) {
        return new AssistantEventLogEventHandlerFactory(publisherProvider, cryptoProvider, contextProvider, cloudConnectorFactoryProvider);
    }

    public static AssistantEventLogEventHandlerImpl newInstance(AnalyticsPublisher publisher, Crypto crypto, Context context, CloudConnectorFactory cloudConnectorFactory) {
        return new AssistantEventLogEventHandlerImpl(publisher, crypto, context, cloudConnectorFactory);
    }

    @Override
    public AssistantEventLogEventHandlerImpl get() {
        // All four providers are resolved on each call. The argument order must match the handler
        // constructor: publisher, crypto, context, connector factory.
        return newInstance(publisherProvider.get(), cryptoProvider.get(), contextProvider.get(), cloudConnectorFactoryProvider.get());
    }

}
