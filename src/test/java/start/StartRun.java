/*
 * Walks the app's screens one after another under Robolectric. The class setup registers on a
 * CloudServerStandIn the account that run() later types in; run() then starts the launcher
 * activity and, on each pass, prints and snapshots the screen, answers a dialog or the login form,
 * and waits for the activity to start another. Each pass's Intent feeds the next, so the chain
 * ends when nothing is started in time, an intent names no class, a launch throws, or six screens
 * have been shown.
 */
package start;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import ch.evvarix.nfcapp.R;
import ch.evvarix.nfcapp.cloud.CloudTestSetup;
import ch.evvarix.nfcapp.ui.activities.vavap.VavapTestApp;
import ch.evvarix.nfcapp.ui.activities.cloud.CloudLoginActivity;
import standin.cloud.CloudServerStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (README "Start"): creates the application of the manifest, starts its launcher
 * activity and follows the screens it opens, acting as a user would, printing each screen's texts and
 * saving a PNG of it under target/start. Not a test: run it with mvn -B -ntp test -Dtest=StartRun.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {
    /**
     * USER and PASSWORD are both registered on the server in cloud() and typed into
     * CloudLoginActivity's fields, so the two must stay in step.
     */
    private static final String USER = "demo@example.com";
    private static final String PASSWORD = "demo";

    @BeforeClass
    public static void cloud() throws Exception {
        // Runs once before run(), so the client, user and project exist before any screen is
        // started.
        new CloudServerStandIn().start().pointAppHere()
                .addClient("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET")
                .addUser(USER, PASSWORD, "user-1", USER, "Demo", "User", "METERING_COMMISSIONER")
                .addProject(CloudTestSetup.PROJECT, "Demo Project", VavapTestApp.INSTANCE.getSITE());
    }

    @Test
    public void run() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Reports each network callback registered so far as available on the active network;
        // callbacks registered after this line are not called here.
        shadowOf(connectivity).getNetworkCallbacks().forEach(c -> c.onAvailable(connectivity.getActiveNetwork()));
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // n numbers the printed header and the PNG name, e.g. the second screen of class X is
        // saved as target/start/2-X.png.
        for (int n = 1; intent != null && intent.getComponent() != null && n <= 6; n++) {
            // This is outside the try, so a class that is missing or not an Activity ends the run
            // with an exception instead of a printed failure.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity;
            try {
                // setup() takes the activity through create, start, post-create, resume and
                // visible; a RuntimeException there or while idling is printed and ends the run,
                // keeping the PNGs saved so far.
                activity = Robolectric.buildActivity(type, intent).setup().get();
                idle();
            } catch (RuntimeException e) {
                System.out.println("== " + n + " " + type.getSimpleName() + " failed: " + e);
                return;
            }
            System.out.println("== " + n + " " + type.getSimpleName());
            View root = activity.getWindow().getDecorView();
            print(root);
            save(root, n + "-" + type.getSimpleName());
            // This is the latest dialog Robolectric saw in the process, not necessarily one of
            // this activity; only one still showing is handled.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                print(dialog.getWindow().getDecorView());
                save(dialog.getWindow().getDecorView(), n + "-" + type.getSimpleName() + "-dialog");
                if (dialog instanceof AlertDialog) {
                    ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                }
            } else if (activity instanceof CloudLoginActivity) {
                ((EditText) activity.findViewById(R.id.cloud_login_user_name)).setText(USER);
                ((EditText) activity.findViewById(R.id.cloud_login_password)).setText(PASSWORD);
                // The login form is filled and submitted only when no dialog is showing, since the
                // dialog branch is tried first.
                activity.findViewById(R.id.cloud_login_button).performClick();
            }
            // Waits up to 10 s, draining the looper each round, for a started activity; one idle()
            // call may itself take up to 15 s, so the wait can run longer.
            long end = System.currentTimeMillis() + 10_000;
            do {
                idle();
            } while (shadowOf(activity).peekNextStartedActivity() == null && System.currentTimeMillis() < end);
            // peek above left the intent queued; this call takes it off, and null here ends the
            // loop.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        if (intent != null && intent.getComponent() == null) {
            // An intent with no component cannot be turned into a class, so it is not followed;
            // only its action is printed.
            System.out.println("== the app hands on to another app: " + intent.getAction());
        }
    }

    /** Runs the main looper until nothing more is queued (background work posts back to it). */
    private static void idle() throws InterruptedException {
        // Stops after 20 rounds in a row that found the looper already idle, or after 15 s; with
        // the 10 ms sleep a quiet finish takes at least about 200 ms.
        long end = System.currentTimeMillis() + 15_000;
        int quiet = 0;
        while (quiet < 20 && System.currentTimeMillis() < end) {
            // Checked before idle(), so a round that found queued work resets the count to 0.
            boolean idle = shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            quiet = idle ? quiet + 1 : 0;
            Thread.sleep(10);
        }
    }

    private static void print(View view) {
        // A hidden view hides its whole subtree, since children are reached only through this
        // recursion.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons and EditTexts are TextViews, so their labels and typed text print too; empty
        // texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }

    private static void save(View view, String name) throws Exception {
        // A view not yet laid out has zero size, and createBitmap rejects zero dimensions, so
        // nothing is saved for it.
        if (view.getWidth() == 0 || view.getHeight() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory; a later screen with the same name
        // overwrites the file.
        File file = new File("target/start/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + file.getPath());
    }
}
