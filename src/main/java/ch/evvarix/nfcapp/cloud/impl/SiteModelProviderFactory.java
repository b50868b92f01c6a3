package ch.evvarix.nfcapp.cloud.impl;

import ch.evvarix.nfcapp.ui.activities.ProfileSource;

/**
 * Every call to get() builds a new VavapValueMapper from the ProfileSource that sourceProvider
 * supplies at that moment.
 */
public final class SiteModelProviderFactory implements y3.c_2<VavapValueMapper> {
    private final y3.f_2<ProfileSource> sourceProvider;

    public SiteModelProviderFactory(y3.f_2<ProfileSource> sourceProvider) {
        this.sourceProvider = sourceProvider;
    }

    public static SiteModelProviderFactory create(y3.f_2<ProfileSource> sourceProvider) {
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
