/*
 * Dagger-style factory for CloudService. get reads a Context from the injected provider and passes
 * it to provide, which builds a fresh CloudService on every call, so nothing is cached here.
 */
package ch.evvarix.nfcapp.cloud.impl;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class CloudServiceFactory implements Factory<CloudService> {
    private final Provider<Context> contextProvider;

    public CloudServiceFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public CloudService get() {
        return provide(contextProvider.get());
    }

    public static CloudServiceFactory create(Provider<Context> contextProvider) {
        return new CloudServiceFactory(contextProvider);
    }

    public static CloudService provide(Context context) {
        return new CloudService(context);
    }
}
