// Stand-in for AndroidX WorkManager's WorkerParameters (androidx.work:work-runtime, an AAR): what WorkManager
// hands a worker it creates; here the id of the request being run.
package androidx.work;

import java.util.UUID;

public final class WorkerParameters {
    private final UUID id;

    WorkerParameters(UUID id) {
        this.id = id;
    }

    public UUID getId() {
        return id;
    }
}
