/*
 * Picks the first real screen after start-up from the login state and cloud availability.
 * openMainScreen runs a login status task, and its callback opens site projects or cloud login, or
 * shows a dialog when the cloud is unavailable. A failed query only logs and shows a toast,
 * leaving this activity open.
 */
package ch.evvarix.nfcapp.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.device.session.LoginStatusTask;

import ch.evvarix.nfcapp.R;
import ch.evvarix.nfcapp.cloud.CloudAvailability;
import ch.evvarix.nfcapp.cloud.LoginState;
import ch.evvarix.nfcapp.ui.activities.cloud.CloudLoginActivity;
import ch.evvarix.nfcapp.ui.activities.vavap.SiteProjectsActivity;

import ch.ergon.android.util.Logger2;

import task.TaskCallback;
import task.TaskResult;

public class VavapStartUpActivity extends StartUpActivity {

    private static final Logger2.LogTag LOG = new Logger2.LogTag(CloudLoginActivity.class);

    LoginStatusTask loginStatusTask;
    CloudAvailability cloudSession;

    @Override
    protected void openMainScreen() {
        // The task result arrives asynchronously through the callback, and all navigation happens
        // there.
        loginStatusTask.execute(this, new TaskCallback<LoginState>() {
            @Override
            public void onResult(TaskResult<LoginState> result) {
                if (result.isSuccessful()) {
                    Class<?> nextClass;
                    // There are four outcomes: logged in and available opens SiteProjectsActivity;
                    // logged in but unavailable shows the no-network dialog; logged out and
                    // available opens CloudLoginActivity; logged out and unavailable shows the
                    // logged-out dialog.
                    if (result.getValue().isLoggedIn()) {
                        if (cloudSession.isAvailable()) {
                            nextClass = SiteProjectsActivity.class;
                        } else {
                            showNoNetworkDialog();
                            return;
                        }
                    } else {
                        if (cloudSession.isAvailable()) {
                            nextClass = CloudLoginActivity.class;
                        } else {
                            showLoggedOutDialog();
                            return;
                        }
                    }
                    Intent intent = new Intent(VavapStartUpActivity.this, nextClass);
                    startActivity(intent);
                    // Finishing takes the start-up screen off the back stack once the next screen
                    // starts.
                    finish();
                } else {
                    // Nothing navigates on failure, so the user stays on this screen with only the
                    // toast.
                    LOG.error(result.getError(), "Could not query cloud state");
                    Toast.makeText(getApplicationContext(), R.string.error_query_cloud_state, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onStart() {
                // nothing
            }
        });
    }

    private void showLoggedOutDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.error_no_network_title)
                .setMessage(R.string.error_logged_out_no_network_text)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Any dismissal, including back or a touch outside the dialog, also ends
                        // the activity.
                        finish();
                    }
                })
                .show();
    }

    private void showNoNetworkDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.error_no_network_title)
                .setMessage(R.string.error_no_network_text)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openSiteProjectsScreen();
                    }
                })
                .setCancelable(false)
                .show();
    }

    private void openSiteProjectsScreen() {
        Intent intent = new Intent(this, SiteProjectsActivity.class);
        // No finish here, so this activity stays beneath the site projects screen.
        startActivity(intent);
    }
}
