package ch.evvarix.nfcapp.cloud.impl;

import p0.O_2;

/**
 * Every call to get() builds a new scheduler from the value contextProvider supplies at that
 * moment.
 */
public final class BackgroundCloudStatusInfoSchedulerFactory implements y3.c_2<BackgroundCloudStatusInfoScheduler> {
    private final y3.f_2<O_2> contextProvider;

    public BackgroundCloudStatusInfoSchedulerFactory(y3.f_2<O_2> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static BackgroundCloudStatusInfoSchedulerFactory create(y3.f_2<O_2> contextProvider) {
        return new BackgroundCloudStatusInfoSchedulerFactory(contextProvider);
    }

    public static BackgroundCloudStatusInfoScheduler newInstance(O_2 workManager) {
        return new BackgroundCloudStatusInfoScheduler(workManager);
    }

    @Override
    public BackgroundCloudStatusInfoScheduler get() {
        // The value from contextProvider is passed on as workManager.
        return newInstance(this.contextProvider.get());
    }
}
