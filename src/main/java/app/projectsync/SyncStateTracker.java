/*
 * Tracks the latest sync event type and how many times in a row it arrived. A pending slot holds
 * the state that a write interrupted: WRITE_REQUIRED pushes the current state and its count into
 * that slot, and WRITE_DONE restores them.
 */
package app.projectsync;

import sync.SyncEventType;

public class SyncStateTracker {
    private SyncEventType pendingState;
    private SyncEventType currentState;
    private int pendingCount;
    private int currentCount;

    public SyncStateTracker() {
        reset();
    }

    private void commitPending() {
        currentState = pendingState;
        currentCount = pendingCount;
        pendingState = SyncEventType.DEFAULT;
        pendingCount = 0;
    }

    private void transition(SyncEventType state) {
        if (currentState != state) {
            pendingState = currentState;
            pendingCount = currentCount;
            currentState = state;
            currentCount = 1;
        } else {
            ++currentCount;
        }
    }

    public SyncEventType getCurrentState() {
        return currentState;
    }

    public int getCount() {
        return currentCount;
    }

    public void reset() {
        pendingState = currentState = SyncEventType.DEFAULT;
        pendingCount = 0;
        currentCount = 0;
    }

    /**
     * Example: SYNCING, SYNCING, WRITE_REQUIRED, WRITE_DONE leaves SYNCING with count 2. While a
     * write is pending, other events only replace the pending state and keep its count.
     * SYNC_SUCCESS resets only out of SYNCING, and RELOAD_FROM_DATABASE always resets.
     */
    public void update(SyncEventType state) {
        switch (state) {
            case RELOAD_FROM_DATABASE:
                reset();
                break;
            case WRITE_REQUIRED:
                transition(SyncEventType.WRITE_REQUIRED);
                break;
            case WRITE_DONE:
                if (currentState == SyncEventType.WRITE_REQUIRED) {
                    commitPending();
                }
                break;
            case SYNC_SUCCESS:
                if (currentState == SyncEventType.SYNCING) {
                    reset();
                }
                break;
            default:
            if (currentState == SyncEventType.WRITE_REQUIRED) {
            pendingState = state;
            } else {
                transition(state);
            }
            }
    }
}
