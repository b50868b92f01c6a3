package ch.evvarix.nfcapp.cloud.impl;

import ch.evvarix.nfcapp.application.ApplicationPreferences;

/**
 * Every call to get() builds a new CloudFunctionGate; no instance is cached here.
 */
public final class CloudSettingsFactory implements y3.c_2<CloudFunctionGate> {
    private final y3.f_2<ApplicationPreferences> preferencesProvider;

    public CloudSettingsFactory(y3.f_2<ApplicationPreferences> preferencesProvider) {
        this.preferencesProvider = preferencesProvider;
    }

    public static CloudSettingsFactory create(y3.f_2<ApplicationPreferences> preferencesProvider) {
        return new CloudSettingsFactory(preferencesProvider);
    }

    public static CloudFunctionGate newInstance(ApplicationPreferences applicationPreferences) {
        return new CloudFunctionGate(applicationPreferences);
    }

    @Override
    public CloudFunctionGate get() {
        // Preferences are fetched from preferencesProvider on each call, not at construction.
        return newInstance(this.preferencesProvider.get());
    }
}
