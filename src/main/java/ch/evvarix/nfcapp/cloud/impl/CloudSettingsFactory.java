/*
 * Dagger factory that produces a CloudFunctionGate from ApplicationPreferences: get reads the
 * preferences from the injected provider each time it is called and wraps them in a new gate
 * through newInstance, which can also be called directly when the preferences are already at hand.
 */
package ch.evvarix.nfcapp.cloud.impl;

import ch.evvarix.nfcapp.application.ApplicationPreferences;

public final class CloudSettingsFactory implements dagger.internal.Factory<CloudFunctionGate> {
    private final javax.inject.Provider<ApplicationPreferences> preferencesProvider;

    public CloudSettingsFactory(javax.inject.Provider<ApplicationPreferences> preferencesProvider) {
        this.preferencesProvider = preferencesProvider;
    }

    public static CloudSettingsFactory create(javax.inject.Provider<ApplicationPreferences> preferencesProvider) {
        return new CloudSettingsFactory(preferencesProvider);
    }

    public static CloudFunctionGate newInstance(ApplicationPreferences applicationPreferences) {
        return new CloudFunctionGate(applicationPreferences);
    }

    @Override
    public CloudFunctionGate get() {
        return newInstance(this.preferencesProvider.get());
    }
}
