// Stand-in for AndroidX AppCompat's AppCompatActivity (androidx.appcompat, an AAR that Maven can't put on the
// class path): a FragmentActivity (so a LifecycleOwner with the Activity Result API and a FragmentManager) with
// the support action bar. setSupportActionBar(toolbar) makes the Toolbar the window's action bar through the
// framework's Activity.setActionBar (as with AppCompat, the theme must not supply a window action bar);
// getSupportActionBar() is that action bar, null when there is none. supportInvalidateOptionsMenu() rebuilds
// the options menu.
package androidx.appcompat.app;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {

    private android.app.ActionBar mFrameworkActionBar;
    private ActionBar mActionBar;

    public AppCompatActivity() {
    }

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public ActionBar getSupportActionBar() {
        android.app.ActionBar frameworkActionBar = getActionBar();
        if (frameworkActionBar == null) {
            return null;
        }
        if (frameworkActionBar != mFrameworkActionBar) {
            mFrameworkActionBar = frameworkActionBar;
            mActionBar = new FrameworkActionBar(frameworkActionBar);
        }
        return mActionBar;
    }

    @Deprecated
    public void supportInvalidateOptionsMenu() {
        invalidateOptionsMenu();
    }

    /** The support ActionBar over the framework action bar the Toolbar became. */
    private static final class FrameworkActionBar extends ActionBar {
        private final android.app.ActionBar mActionBar;

        FrameworkActionBar(android.app.ActionBar actionBar) {
            mActionBar = actionBar;
        }

        @Override
        public void setDisplayShowTitleEnabled(boolean showTitle) {
            mActionBar.setDisplayShowTitleEnabled(showTitle);
        }
    }
}
