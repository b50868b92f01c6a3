// Stand-in for AndroidX LocalBroadcastManager (androidx.localbroadcastmanager, an AAR that Maven can't put on
// the class path): broadcasts within the process. sendBroadcast queues the intent and delivers it on the main
// thread (a Handler on the main Looper) to each receiver registered with an IntentFilter that matches it; a
// receiver registered under several matching filters gets it once per filter. unregisterReceiver removes all
// the filters of a receiver. One instance per application.
package androidx.localbroadcastmanager.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;

public final class LocalBroadcastManager {
    private static final String TAG = "LocalBroadcastManager";

    private static LocalBroadcastManager instance;

    private final Context appContext;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Registration> registrations = new ArrayList<>();

    private LocalBroadcastManager(Context appContext) {
        this.appContext = appContext;
    }

    public static synchronized LocalBroadcastManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            instance = new LocalBroadcastManager(appContext);
        }
        return instance;
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        synchronized (registrations) {
            registrations.add(new Registration(receiver, filter));
        }
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        synchronized (registrations) {
            for (int i = registrations.size() - 1; i >= 0; i--) {
                Registration registration = registrations.get(i);
                if (registration.receiver == receiver) {
                    registration.unregistered = true;
                    registrations.remove(i);
                }
            }
        }
    }

    /**
     * Returns whether any receiver matched. Delivery happens later on the main thread, to the receivers
     * that matched now and are still registered then.
     */
    public boolean sendBroadcast(Intent intent) {
        List<Registration> matching = new ArrayList<>();
        synchronized (registrations) {
            String type = intent.resolveTypeIfNeeded(appContext.getContentResolver());
            for (Registration registration : registrations) {
                int match = registration.filter.match(intent.getAction(), type, intent.getScheme(), intent.getData(),
                        intent.getCategories(), TAG);
                if (match >= 0) {
                    matching.add(registration);
                }
            }
        }
        if (matching.isEmpty()) {
            return false;
        }
        mainHandler.post(() -> {
            for (Registration registration : matching) {
                if (!registration.unregistered) {
                    registration.receiver.onReceive(appContext, intent);
                }
            }
        });
        return true;
    }

    private static final class Registration {
        final BroadcastReceiver receiver;
        final IntentFilter filter;
        volatile boolean unregistered;

        Registration(BroadcastReceiver receiver, IntentFilter filter) {
            this.receiver = receiver;
            this.filter = filter;
        }
    }
}
