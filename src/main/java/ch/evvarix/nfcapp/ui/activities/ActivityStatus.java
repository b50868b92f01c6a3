package ch.evvarix.nfcapp.ui.activities;

import sync.SyncEventType;

import java.util.Objects;

/**
 * Immutable pair of an event type and an int code. Both take part in equals and hashCode.
 */
public class ActivityStatus {
    private final int code;
    private final SyncEventType details;

    public ActivityStatus(SyncEventType details) {
        // The code defaults to 0.
        this(details, 0);
    }

    public ActivityStatus(SyncEventType details, int code) {
        this.details = details;
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public SyncEventType getDetails() {
        return details;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;
        ActivityStatus that = (ActivityStatus) o;
        return code == that.code && details == that.details;
    }

    @Override
    public int hashCode() {
        return Objects.hash(details, code);
    }
}
