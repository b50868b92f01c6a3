package ch.evvarix.nfcapp.cloud.impl;

import android.content.Context;

import y3.c_2;
import y3.f_2;

public final class CloudServiceFactory implements c_2<CloudService> {
    private final f_2<Context> contextProvider;

    public CloudServiceFactory(f_2<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public CloudService get() {
        return provide(contextProvider.get());
    }

    public static CloudServiceFactory create(f_2<Context> contextProvider) {
        return new CloudServiceFactory(contextProvider);
    }

    public static CloudService provide(Context context) {
        return new CloudService(context);
    }
}
