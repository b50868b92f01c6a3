// Stand-in for AndroidX WorkManager's ExistingPeriodicWorkPolicy (androidx.work:work-runtime, an AAR): what
// WorkManager.enqueueUniquePeriodicWork does when work of that unique name is already enqueued. The code uses KEEP.
package androidx.work;

public enum ExistingPeriodicWorkPolicy {
    /** Leaves the enqueued work in place and drops the new request. */
    KEEP
}
