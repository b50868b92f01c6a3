package sync;

/**
 * What an ActivityStatus event on the event bus reports: the state of the cloud sync (a write is
 * required or done, a sync is running, has succeeded or failed, the data must be reloaded from the
 * database) or that the user was logged out.
 */
public enum SyncEventType {
    DEFAULT,
    LOG_OUT,
    RELOAD_FROM_DATABASE,
    SYNCING,
    SYNC_ERROR,
    SYNC_REQUIRED,
    SYNC_SUCCESS,
    WRITE_DONE,
    WRITE_REQUIRED
}
