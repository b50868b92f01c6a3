// Stand-in for dagger-android-support's AndroidSupportInjection (dagger.android.support, an AAR
// that can't be used here): injects an androidx Fragment through its host activity if that is a
// HasAndroidInjector, else through the activity's Application.
package dagger.android.support;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import dagger.android.HasAndroidInjector;

public final class AndroidSupportInjection {

    private AndroidSupportInjection() {
    }

    /**
     * Injects fragment. Call it in onAttach(), once the fragment has its activity.
     *
     * @throws IllegalArgumentException if neither the activity nor its application is a
     *     HasAndroidInjector
     */
    public static void inject(Fragment fragment) {
        Activity activity = fragment.getActivity();
        HasAndroidInjector host;
        if (activity instanceof HasAndroidInjector) {
            host = (HasAndroidInjector) activity;
        } else if (activity != null && activity.getApplication() instanceof HasAndroidInjector) {
            host = (HasAndroidInjector) activity.getApplication();
        } else {
            throw new IllegalArgumentException(
                    "No injector was found for " + fragment.getClass().getCanonicalName());
        }
        host.androidInjector().inject(fragment);
    }
}
