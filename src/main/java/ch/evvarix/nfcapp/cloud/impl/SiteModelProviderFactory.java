/*
 * Dagger factory that creates a VavapValueMapper: get takes a ProfileSource from the injected
 * provider on every call and passes it to newInstance, which constructs a new mapper; newInstance
 * also serves callers that already hold a ProfileSource.
 */
package ch.evvarix.nfcapp.cloud.impl;

import ch.evvarix.nfcapp.ui.activities.ProfileSource;

public final class SiteModelProviderFactory implements dagger.internal.Factory<VavapValueMapper> {
    private final javax.inject.Provider<ProfileSource> sourceProvider;

    public SiteModelProviderFactory(javax.inject.Provider<ProfileSource> sourceProvider) {
        this.sourceProvider = sourceProvider;
    }

    public static SiteModelProviderFactory create(javax.inject.Provider<ProfileSource> sourceProvider) {
        return new SiteModelProviderFactory(sourceProvider);
    }

    public static VavapValueMapper newInstance(ProfileSource profileSource) {
        return new VavapValueMapper(profileSource);
    }

    @Override
    public VavapValueMapper get() {
        return newInstance(this.sourceProvider.get());
    }
}
