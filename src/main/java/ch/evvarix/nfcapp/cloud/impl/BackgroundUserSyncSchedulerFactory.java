package ch.evvarix.nfcapp.cloud.impl;

import p0.O_2;

/**
 * A new BackgroundUserSyncScheduler is built per get() call; nothing is cached.
 */
public final class BackgroundUserSyncSchedulerFactory implements y3.c_2<BackgroundUserSyncScheduler> {
    private final y3.f_2<O_2> contextProvider;

    public BackgroundUserSyncSchedulerFactory(y3.f_2<O_2> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static BackgroundUserSyncSchedulerFactory create(y3.f_2<O_2> contextProvider) {
        return new BackgroundUserSyncSchedulerFactory(contextProvider);
    }

    public static BackgroundUserSyncScheduler newInstance(O_2 workManager) {
        return new BackgroundUserSyncScheduler(workManager);
    }

    @Override
    public BackgroundUserSyncScheduler get() {
        // contextProvider is read at each call, not at construction.
        return newInstance(this.contextProvider.get());
    }
}
