package ch.evvarix.nfcapp.analytics;

import sender.CloudRequestSender;

/**
 * Each get() builds a new AnalyticsPublisher and resolves both providers only at that moment.
 */
public final class AnalyticsPublisherFactory implements y3.c_2<AnalyticsPublisher> {

    private final y3.f_2<ch.evvarix.nfcapp.cloud.CloudRequestFactory> requestFactoryProvider;
    private final y3.f_2<CloudRequestSender> senderProvider;

    /**
     * The parameter named eventBusProvider supplies the CloudRequestSender.
     */
    public AnalyticsPublisherFactory(y3.f_2<ch.evvarix.nfcapp.cloud.CloudRequestFactory> cloudRequestFactoryProvider, y3.f_2<CloudRequestSender> eventBusProvider) {
        requestFactoryProvider = cloudRequestFactoryProvider;
        senderProvider = eventBusProvider;
    }

    public static AnalyticsPublisherFactory create(y3.f_2<ch.evvarix.nfcapp.cloud.CloudRequestFactory> cloudRequestFactoryProvider, y3.f_2<CloudRequestSender> eventBusProvider) {
        return new AnalyticsPublisherFactory(cloudRequestFactoryProvider, eventBusProvider);
    }

    /**
     * Lets callers build a publisher from concrete instances without going through providers.
     */
    public static AnalyticsPublisher newInstance(ch.evvarix.nfcapp.cloud.CloudRequestFactory requestFactory, CloudRequestSender sender) {
        return new AnalyticsPublisher(requestFactory, sender);
    }

    @Override
    public AnalyticsPublisher get() {
        return newInstance(requestFactoryProvider.get(), senderProvider.get());
    }
}
