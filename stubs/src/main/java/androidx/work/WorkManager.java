// Stand-in for AndroidX WorkManager (androidx.work:work-runtime, an AAR that Maven can't put on the class path).
// It really runs the work it is given: when a request is due and its constraints hold (a CONNECTED network per
// ConnectivityManager's active network, a battery that is not low per the sticky ACTION_BATTERY_CHANGED), it
// creates the request's worker class with (application Context, WorkerParameters) and calls doWork(). Everything
// runs on the main Looper through a Handler: delays and periods are counted on its clock (SystemClock.uptimeMillis,
// which Robolectric advances with ShadowLooper.idleFor), so a test sees a worker run deterministically on the
// main thread. A due request whose constraints don't hold is checked again every minute. A periodic request runs
// first when enqueued (after its initial delay) and then once per interval, counted from the start of each run,
// until cancelled. Work is kept in memory only; nothing survives the process.
package androidx.work;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import java.util.ArrayList;
import java.util.List;

public final class WorkManager {
    private static final String TAG = "WorkManager";
    /** How long a due request waits before its constraints are checked again. */
    private static final long CONSTRAINT_RECHECK_MILLIS = 60 * 1000L;
    /** At or below this charge, and not plugged in, the battery counts as low. */
    private static final int LOW_BATTERY_PERCENT = 15;

    private static WorkManager instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Work> works = new ArrayList<>();

    private WorkManager(Context context) {
        this.context = context;
    }

    /** One WorkManager per application. */
    public static synchronized WorkManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new WorkManager(appContext);
        }
        return instance;
    }

    public void enqueue(WorkRequest request) {
        start(new Work(request, null));
    }

    public void enqueueUniquePeriodicWork(String uniqueWorkName, ExistingPeriodicWorkPolicy existingPeriodicWorkPolicy,
                                          PeriodicWorkRequest periodicWork) {
        synchronized (this) {
            if (existingPeriodicWorkPolicy == ExistingPeriodicWorkPolicy.KEEP) {
                for (Work work : works) {
                    if (uniqueWorkName.equals(work.uniqueName)) {
                        return;
                    }
                }
            }
        }
        start(new Work(periodicWork, uniqueWorkName));
    }

    /** Cancels all enqueued work that carries the tag; a doWork() already running finishes. */
    public void cancelAllWorkByTag(String tag) {
        List<Work> cancelled = new ArrayList<>();
        synchronized (this) {
            for (Work work : works) {
                if (work.request.getTags().contains(tag)) {
                    cancelled.add(work);
                }
            }
            works.removeAll(cancelled);
        }
        for (Work work : cancelled) {
            handler.removeCallbacks(work);
        }
    }

    private void start(Work work) {
        synchronized (this) {
            works.add(work);
        }
        handler.postAtTime(work, SystemClock.uptimeMillis() + work.request.getInitialDelayMillis());
    }

    private synchronized boolean isEnqueued(Work work) {
        return works.contains(work);
    }

    private synchronized void finish(Work work) {
        works.remove(work);
    }

    private boolean constraintsMet(Constraints constraints) {
        if (constraints.getRequiredNetworkType() == NetworkType.CONNECTED) {
            ConnectivityManager connectivityManager = context.getSystemService(ConnectivityManager.class);
            NetworkInfo activeNetwork = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
            if (activeNetwork == null || !activeNetwork.isConnected()) {
                return false;
            }
        }
        if (constraints.requiresBatteryNotLow()) {
            // Without a battery status broadcast there is nothing that says the battery is low.
            Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (battery != null) {
                int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                boolean plugged = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
                if (!plugged && level >= 0 && scale > 0 && level * 100 <= LOW_BATTERY_PERCENT * scale) {
                    return false;
                }
            }
        }
        return true;
    }

    private ListenableWorker.Result runWorker(WorkRequest request) {
        Worker worker;
        try {
            worker = (Worker) request.getWorkerClass()
                    .getConstructor(Context.class, WorkerParameters.class)
                    .newInstance(context, new WorkerParameters(request.getId()));
        } catch (ReflectiveOperationException | ClassCastException e) {
            Log.e(TAG, "Could not create worker " + request.getWorkerClass().getName(), e);
            return ListenableWorker.Result.failure();
        }
        try {
            return worker.doWork();
        } catch (RuntimeException e) {
            Log.e(TAG, "Worker " + request.getWorkerClass().getName() + " failed", e);
            return ListenableWorker.Result.failure();
        }
    }

    private final class Work implements Runnable {
        final WorkRequest request;
        final String uniqueName;

        Work(WorkRequest request, String uniqueName) {
            this.request = request;
            this.uniqueName = uniqueName;
        }

        @Override
        public void run() {
            if (!isEnqueued(this)) {
                return;
            }
            if (!constraintsMet(request.getConstraints())) {
                handler.postAtTime(this, SystemClock.uptimeMillis() + CONSTRAINT_RECHECK_MILLIS);
                return;
            }
            long started = SystemClock.uptimeMillis();
            ListenableWorker.Result result = runWorker(request);
            Log.i(TAG, "Worker " + request.getWorkerClass().getName() + " " + request.getId() + ": " + result);
            if (request instanceof PeriodicWorkRequest) {
                if (isEnqueued(this)) {
                    handler.postAtTime(this, started + ((PeriodicWorkRequest) request).getIntervalMillis());
                }
            } else {
                finish(this);
            }
        }
    }
}
