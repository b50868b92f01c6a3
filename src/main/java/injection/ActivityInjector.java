package injection;

import android.app.Activity;

import dagger.android.AndroidInjection;

/**
 * Injects an activity through the application's injector.
 */
public final class ActivityInjector {

    private ActivityInjector() {
    }

    public static void inject(Activity activity) {
        AndroidInjection.inject(activity);
    }
}
