package ch.evvarix.nfcapp.cloud.impl;

import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;

/**
 * Every get() call returns a new CloudRequestEventLogger; handlerProvider is queried each time,
 * not at construction.
 */
public final class AssistantEventHandlerFactory implements y3.c_2<CloudRequestEventLogger> {
    private final y3.f_2<AssistantEventLogEventHandler> handlerProvider;

    public AssistantEventHandlerFactory(y3.f_2<AssistantEventLogEventHandler> handlerProvider) {
        this.handlerProvider = handlerProvider;
    }

    public static AssistantEventHandlerFactory create(y3.f_2<AssistantEventLogEventHandler> handlerProvider) {
        return new AssistantEventHandlerFactory(handlerProvider);
    }

    /**
     * Usable directly, without this class, when the handler is already at hand.
     */
    public static CloudRequestEventLogger newInstance(AssistantEventLogEventHandler assistantEventLogEventHandler) {
        return new CloudRequestEventLogger(assistantEventLogEventHandler);
    }

    @Override
    public CloudRequestEventLogger get() {
        return newInstance(this.handlerProvider.get());
    }
}
