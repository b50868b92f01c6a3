/*
 * Contract for the object that shows an activity's status and options menu, reacts to status
 * clicks and menu picks, and handles logout requested by the user or by the system.
 */
package ch.evvarix.nfcapp.ui.activities;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

public interface StatusDelegate {
    void initialze();

    void setStatusClickListener(View.OnClickListener statusClickListener);

    void setStatus(ActivityStatus status);

    void showStatus(Activity activity);

    boolean onCreateOptionsMenu(Menu menu, Activity activity);

    boolean onOptionsItemSelected(MenuItem item, BaseActivity activity);

    void notifyAboutLogoutBySystem(BaseActivity activity);

    boolean isUserAuthenticated();

    void handleLogoutRequestedByUser(BaseActivity activity);
}
