/*
 * Dagger factory that builds CloudRequestEventLogger instances: get asks the injected provider for
 * an AssistantEventLogEventHandler on each call and hands it to newInstance, so every call to get
 * constructs a new logger, while newInstance lets callers build one directly from a handler they
 * already hold.
 */
package ch.evvarix.nfcapp.cloud.impl;

import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;

public final class AssistantEventHandlerFactory implements dagger.internal.Factory<CloudRequestEventLogger> {
    private final javax.inject.Provider<AssistantEventLogEventHandler> handlerProvider;

    public AssistantEventHandlerFactory(javax.inject.Provider<AssistantEventLogEventHandler> handlerProvider) {
        this.handlerProvider = handlerProvider;
    }

    public static AssistantEventHandlerFactory create(javax.inject.Provider<AssistantEventLogEventHandler> handlerProvider) {
        return new AssistantEventHandlerFactory(handlerProvider);
    }

    public static CloudRequestEventLogger newInstance(AssistantEventLogEventHandler assistantEventLogEventHandler) {
        return new CloudRequestEventLogger(assistantEventLogEventHandler);
    }

    @Override
    public CloudRequestEventLogger get() {
        return newInstance(this.handlerProvider.get());
    }
}
