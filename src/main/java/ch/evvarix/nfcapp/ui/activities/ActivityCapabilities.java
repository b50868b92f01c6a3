/*
 * Extends UiState with seven state queries that each default to false, so an implementer reports
 * only the states it overrides to return true.
 */
package ch.evvarix.nfcapp.ui.activities;

public interface ActivityCapabilities extends UiState {
    default boolean isBusy() {
        return false;
    }

    default boolean isError() {
        return false;
    }

    default boolean isIdle() {
        return false;
    }

    default boolean isDone() {
        return false;
    }

    default boolean isUpdating() {
        return false;
    }

    default boolean isTransmitting() {
        return false;
    }

    default boolean isWaiting() {
        return false;
    }
}
