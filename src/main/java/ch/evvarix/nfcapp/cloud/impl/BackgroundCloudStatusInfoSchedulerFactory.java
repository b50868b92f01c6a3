/*
 * Dagger factory for BackgroundCloudStatusInfoScheduler: each get call fetches a WorkManager from
 * the injected provider and passes it to newInstance, which constructs a new scheduler around it.
 * The static create and newInstance methods let callers build the factory or a scheduler without
 * any further setup.
 */
package ch.evvarix.nfcapp.cloud.impl;

import androidx.work.WorkManager;

public final class BackgroundCloudStatusInfoSchedulerFactory implements dagger.internal.Factory<BackgroundCloudStatusInfoScheduler> {
    private final javax.inject.Provider<WorkManager> contextProvider;

    public BackgroundCloudStatusInfoSchedulerFactory(javax.inject.Provider<WorkManager> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static BackgroundCloudStatusInfoSchedulerFactory create(javax.inject.Provider<WorkManager> contextProvider) {
        return new BackgroundCloudStatusInfoSchedulerFactory(contextProvider);
    }

    public static BackgroundCloudStatusInfoScheduler newInstance(WorkManager workManager) {
        return new BackgroundCloudStatusInfoScheduler(workManager);
    }

    @Override
    public BackgroundCloudStatusInfoScheduler get() {
        return newInstance(this.contextProvider.get());
    }
}
