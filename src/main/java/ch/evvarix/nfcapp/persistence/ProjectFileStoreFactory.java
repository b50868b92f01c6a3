/*
 * Dagger-style factory for ProjectFileStore. get obtains a Context from the provider, and provide
 * builds a new store on it each time. The factory sits in this package because the store's
 * constructor is package-private.
 */
package ch.evvarix.nfcapp.persistence;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ProjectFileStoreFactory implements Factory<ProjectFileStore> {
    private final Provider<Context> contextProvider;

    public ProjectFileStoreFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public ProjectFileStore get() {
        return provide(contextProvider.get());
    }

    public static ProjectFileStoreFactory create(Provider<Context> contextProvider) {
        return new ProjectFileStoreFactory(contextProvider);
    }

    public static ProjectFileStore provide(Context context) {
        return new ProjectFileStore(context);
    }
}
