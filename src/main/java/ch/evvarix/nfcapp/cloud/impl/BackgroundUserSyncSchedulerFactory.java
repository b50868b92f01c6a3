/*
 * Dagger factory for BackgroundUserSyncScheduler: get pulls a WorkManager from the injected
 * provider on every call and passes it to newInstance, so each call yields a new scheduler;
 * newInstance can also be used directly with a WorkManager obtained elsewhere.
 */
package ch.evvarix.nfcapp.cloud.impl;

import androidx.work.WorkManager;

public final class BackgroundUserSyncSchedulerFactory implements dagger.internal.Factory<BackgroundUserSyncScheduler> {
    private final javax.inject.Provider<WorkManager> contextProvider;

    public BackgroundUserSyncSchedulerFactory(javax.inject.Provider<WorkManager> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static BackgroundUserSyncSchedulerFactory create(javax.inject.Provider<WorkManager> contextProvider) {
        return new BackgroundUserSyncSchedulerFactory(contextProvider);
    }

    public static BackgroundUserSyncScheduler newInstance(WorkManager workManager) {
        return new BackgroundUserSyncScheduler(workManager);
    }

    @Override
    public BackgroundUserSyncScheduler get() {
        return newInstance(this.contextProvider.get());
    }
}
