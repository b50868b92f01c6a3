/*
 * Dagger factory that builds a LogoutHandler from five injected providers: a cloud request store,
 * a user store, a connector factory, application preferences and a text component provider. The
 * constructor and of only keep the providers and resolve none of them. get fetches each dependency
 * at call time and passes them to create in one fixed order.
 */
package ch.evvarix.nfcapp.cloud;

import ch.evvarix.nfcapp.application.ApplicationPreferences;

public final class CloudManagerProvider implements dagger.internal.Factory<LogoutHandler> {
    private final javax.inject.Provider<ch.evvarix.nfcapp.persistence.CloudRequestStore> gatewayProvider;
    private final javax.inject.Provider<ch.evvarix.nfcapp.persistence.UserStore> storeProvider;
    private final javax.inject.Provider<CloudConnectorFactory> cloudConnectorFactoryProvider;
    private final javax.inject.Provider<ApplicationPreferences> preferencesProvider;
    private final javax.inject.Provider<textcomponent.ReusableTextComponentProvider> settingsProvider;

    /**
     * Only stores the providers, so a dependency that cannot be built fails later, at get, not
     * here.
     */
    public CloudManagerProvider(javax.inject.Provider<ch.evvarix.nfcapp.persistence.CloudRequestStore> gatewayProvider, javax.inject.Provider<ch.evvarix.nfcapp.persistence.UserStore> storeProvider, javax.inject.Provider<CloudConnectorFactory> cloudConnectorFactoryProvider, javax.inject.Provider<ApplicationPreferences> preferencesProvider, javax.inject.Provider<textcomponent.ReusableTextComponentProvider> settingsProvider) {
        this.gatewayProvider = gatewayProvider;
        this.storeProvider = storeProvider;
        this.cloudConnectorFactoryProvider = cloudConnectorFactoryProvider;
        this.preferencesProvider = preferencesProvider;
        this.settingsProvider = settingsProvider;
    }

    public static CloudManagerProvider of(javax.inject.Provider<ch.evvarix.nfcapp.persistence.CloudRequestStore> gatewayProvider, javax.inject.Provider<ch.evvarix.nfcapp.persistence.UserStore> storeProvider, javax.inject.Provider<CloudConnectorFactory> cloudConnectorFactoryProvider, javax.inject.Provider<ApplicationPreferences> preferencesProvider, javax.inject.Provider<textcomponent.ReusableTextComponentProvider> settingsProvider) {
        return new CloudManagerProvider(gatewayProvider, storeProvider, cloudConnectorFactoryProvider, preferencesProvider, settingsProvider);
    }

    /**
     * Builds a LogoutHandler from ready instances without any providers. The arguments are passed
     * on in the order the LogoutHandler constructor takes them.
     */
    public static LogoutHandler create(ch.evvarix.nfcapp.persistence.CloudRequestStore gateway, ch.evvarix.nfcapp.persistence.UserStore store, CloudConnectorFactory cloudConnectorFactory, ApplicationPreferences preferences, textcomponent.ReusableTextComponentProvider settings) {
        return new LogoutHandler(gateway, store, cloudConnectorFactory, preferences, settings);
    }

    @Override
    public LogoutHandler get() {
        // Each call resolves all five providers again and returns a new LogoutHandler, so no
        // handler is cached here. Whether the dependencies themselves are shared depends on how
        // each provider is scoped.
        return create(this.gatewayProvider.get(), this.storeProvider.get(), this.cloudConnectorFactoryProvider.get(), this.preferencesProvider.get(), this.settingsProvider.get());
    }
}
