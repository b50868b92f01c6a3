/*
 * Supplies AnalyticsPublisher instances to Dagger: get() pulls a request factory and a sender from
 * the two providers and passes them to the constructor through newInstance, so every call builds a
 * new publisher.
 */
package ch.evvarix.nfcapp.analytics;

import sender.CloudRequestSender;

public final class AnalyticsPublisherFactory implements dagger.internal.Factory<AnalyticsPublisher> {

    private final javax.inject.Provider<ch.evvarix.nfcapp.cloud.CloudRequestFactory> requestFactoryProvider;
    private final javax.inject.Provider<CloudRequestSender> senderProvider;

    public AnalyticsPublisherFactory(javax.inject.Provider<ch.evvarix.nfcapp.cloud.CloudRequestFactory> cloudRequestFactoryProvider, javax.inject.Provider<CloudRequestSender> eventBusProvider) {
        requestFactoryProvider = cloudRequestFactoryProvider;
        senderProvider = eventBusProvider;
    }

    public static AnalyticsPublisherFactory create(javax.inject.Provider<ch.evvarix.nfcapp.cloud.CloudRequestFactory> cloudRequestFactoryProvider, javax.inject.Provider<CloudRequestSender> eventBusProvider) {
        return new AnalyticsPublisherFactory(cloudRequestFactoryProvider, eventBusProvider);
    }

    /**
     * Builds a publisher directly from ready instances, without going through the providers.
     */
    public static AnalyticsPublisher newInstance(ch.evvarix.nfcapp.cloud.CloudRequestFactory requestFactory, CloudRequestSender sender) {
        return new AnalyticsPublisher(requestFactory, sender);
    }

    @Override
    public AnalyticsPublisher get() {
        // Providers are queried on each call, so the publisher gets whatever instances they hand
        // out at that moment.
        return newInstance(requestFactoryProvider.get(), senderProvider.get());
    }
}
