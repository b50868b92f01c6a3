// Stand-in for AndroidX WorkManager's ListenableWorker (androidx.work:work-runtime, an AAR): the base of the
// workers WorkManager creates with (Context, WorkerParameters), and the Result a worker returns.
package androidx.work;

import android.content.Context;
import java.util.UUID;

public abstract class ListenableWorker {
    private final Context appContext;
    private final WorkerParameters workerParams;

    public ListenableWorker(Context appContext, WorkerParameters workerParams) {
        this.appContext = appContext;
        this.workerParams = workerParams;
    }

    public final Context getApplicationContext() {
        return appContext;
    }

    /** The id of the WorkRequest this worker runs for. */
    public final UUID getId() {
        return workerParams.getId();
    }

    public abstract static class Result {
        Result() {
        }

        public static Result success() {
            return new Success();
        }

        public static Result failure() {
            return new Failure();
        }

        public static final class Success extends Result {
            @Override
            public String toString() {
                return "Success";
            }
        }

        public static final class Failure extends Result {
            @Override
            public String toString() {
                return "Failure";
            }
        }
    }
}
