package app.projectsync;

import sync.SyncState;

public class SyncStateTracker {
    private SyncState pendingState;
    private SyncState currentState;
    private int pendingCount;
    private int currentCount;

    public SyncStateTracker() {
        reset();
    }

    private void commitPending() {
        currentState = pendingState;
        currentCount = pendingCount;
        pendingState = SyncState.DEFAULT;
        pendingCount = 0;
    }

    /**
     * On a change, the old state and its count become pending and the count restarts at 1. A
     * repeated state only increments the count.
     */
    private void transition(SyncState state) {
        if (currentState != state) {
            pendingState = currentState;
            pendingCount = currentCount;
            currentState = state;
            currentCount = 1;
        } else {
            ++currentCount;
        }
    }

    public SyncState getCurrentState() {
        return currentState;
    }

    public int getCount() {
        return currentCount;
    }

    public void reset() {
        pendingState = currentState = SyncState.DEFAULT;
        pendingCount = 0;
        currentCount = 0;
    }

    /**
     * A null state throws here, because switch dereferences it.
     */
    public void update(SyncState state) {
        switch (state) {
            case RELOAD_FROM_DATABASE:
                reset();
                break;
            case WRITE_REQUIRED:
                transition(SyncState.WRITE_REQUIRED);
                break;
            case WRITE_DONE:
                if (currentState == SyncState.WRITE_REQUIRED) {
                    commitPending();
                }
                break;
            case SYNC_SUCCESS:
                if (currentState == SyncState.SYNCING) {
                    reset();
                }
                break;
            // While a write is required, other states only replace the pending state. WRITE_DONE
            // then restores it. For example, SYNCING twice, then WRITE_REQUIRED, then WRITE_DONE
            // returns to SYNCING with count 2.
            default:
            if (currentState == SyncState.WRITE_REQUIRED) {
            pendingState = state;
            } else {
                transition(state);
            }
            }
    }
}
