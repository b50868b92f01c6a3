// Stand-in for dagger-android's AndroidInjection (dagger.android, an AAR that can't be used here):
// injects an activity through its Application, which must be a HasAndroidInjector.
package dagger.android;

import android.app.Activity;
import android.app.Application;

public final class AndroidInjection {

    private AndroidInjection() {
    }

    /**
     * Injects activity with the injector of activity.getApplication(). Call it before
     * super.onCreate().
     *
     * @throws RuntimeException if the application is not a HasAndroidInjector
     */
    public static void inject(Activity activity) {
        Application application = activity.getApplication();
        if (!(application instanceof HasAndroidInjector)) {
            throw new RuntimeException(application.getClass().getCanonicalName()
                    + " does not implement " + HasAndroidInjector.class.getCanonicalName());
        }
        ((HasAndroidInjector) application).androidInjector().inject(activity);
    }
}
