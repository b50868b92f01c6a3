// Stand-in for AndroidX WorkManager's Worker (androidx.work:work-runtime, an AAR): a ListenableWorker whose
// work is the synchronous doWork(), which the stand-in WorkManager calls.
package androidx.work;

import android.content.Context;

public abstract class Worker extends ListenableWorker {
    public Worker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public abstract Result doWork();
}
