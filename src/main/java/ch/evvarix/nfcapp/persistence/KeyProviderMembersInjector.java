/*
 * Fills the package-private eventHandler field of a DatabaseKeyProvider with a value taken from
 * the supplied provider each time injectMembers runs.
 */
package ch.evvarix.nfcapp.persistence;

import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class KeyProviderMembersInjector implements MembersInjector<DatabaseKeyProvider> {

    @Override
    public void injectMembers(DatabaseKeyProvider instance) {
        injectEventHandler(instance, eventHandlerProvider.get());
    }

    private final Provider<AssistantEventLogEventHandler> eventHandlerProvider;

    public KeyProviderMembersInjector(Provider<AssistantEventLogEventHandler> eventHandlerProvider) {
        this.eventHandlerProvider = eventHandlerProvider;
    }

    /**
     * Static, so generated code can set the field directly; it assigns without a null check and
     * overwrites any earlier handler.
     */
    public static void injectEventHandler(DatabaseKeyProvider instance, AssistantEventLogEventHandler eventHandler) {
        instance.eventHandler = eventHandler;
    }
}
