package ch.evvarix.nfcapp.ui.activities;

import sync.SyncEventType;

import java.util.Objects;

/**
 * Immutable pair of an event type and an int detail. Both take part in equals and hashCode.
 */
public class ActivityStatus {
    private final int details;
    private final SyncEventType code;

    public ActivityStatus(SyncEventType code) {
        // The detail defaults to 0.
        this(code, 0);
    }

    public ActivityStatus(SyncEventType code, int details) {
        this.code = code;
        this.details = details;
    }

    public int getCode() {
        return details;
    }

    public SyncEventType getDetails() {
        return code;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;
        ActivityStatus that = (ActivityStatus) o;
        return details == that.details && code == that.code;
    }

    @Override
    public int hashCode() {
        return Objects.hash(code, details);
    }
}
