/*
 * Slides vavap screens in from the right on startActivity and out to the right on finish. It hands
 * its injected DispatchingAndroidInjector to HasAndroidInjector lookups, and while resumed it
 * listens on the inherited event bus, so that a reconnect triggers the version check.
 */
package ch.evvarix.nfcapp.ui.activities.vavap;

import android.content.Intent;
import android.os.Build;

import ch.evvarix.nfcapp.R;
import ch.evvarix.nfcapp.cloud.NetworkAvailableEvent;
import ch.evvarix.nfcapp.ui.activities.BaseActivity;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasAndroidInjector;

import javax.inject.Inject;

import versioncheck.AppVersionChecker;

public class BaseVavapActivity extends BaseActivity implements HasAndroidInjector {

    @Inject DispatchingAndroidInjector<Object> androidInjector;
    @Inject AppVersionChecker appVersionChecker;

    @Override public void finish() {
        super.finish();
        overrideExitTransition();
    }

    /**
     * Runs after super.finish(). On API 34 and newer, overrideActivityTransition with
     * OVERRIDE_TRANSITION_CLOSE sets the close animation. Older releases use
     * overridePendingTransition, which has to follow finish directly.
     */
    protected void overrideExitTransition() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overrideActivityTransition(OVERRIDE_TRANSITION_CLOSE, R.anim.slide_from_left, R.anim.slide_to_right);
        } else {
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        }
    }

    @Override public AndroidInjector<Object> androidInjector() {
        return androidInjector;
    }

    /**
     * Acts only on connected events; a disconnect is ignored.
     */
    public void onEvent(NetworkAvailableEvent event) {
        if (event.isConnected()) {
            appVersionChecker.showIfNeeded( this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Because of this unregister, paused activities in the back stack receive no bus events.
        eventBus.unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        eventBus.register(this);
    }

    /**
     * Only this single-argument overload gets the slide; the other startActivity overloads bypass
     * it.
     */
    @Override public void startActivity(Intent intent) {
        super.startActivity(intent);
        overrideEnterTransition();
    }

    protected void overrideEnterTransition() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overrideActivityTransition(OVERRIDE_TRANSITION_OPEN, R.anim.slide_from_right, R.anim.slide_to_left);
        } else {
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        }
    }
}
