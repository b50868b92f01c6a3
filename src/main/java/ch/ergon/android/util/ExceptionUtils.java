package ch.ergon.android.util;

import androidx.annotation.Nullable;

/**
 * Helpers for reporting exceptions.
 */
public final class ExceptionUtils {

    private ExceptionUtils() {
    }

    /** One line for a log: the exception's simple class name and its message, if it has one. */
    public static String describe(Throwable throwable) {
        String name = throwable.getClass().getSimpleName();
        String message = throwable.getMessage();
        return message == null ? name : name + ": " + message;
    }

    /** The first of the throwable and its chain of causes that is of the given type, or null. */
    @Nullable
    public static <T extends Throwable> T findCause(Throwable throwable, Class<T> type) {
        for (Throwable current = throwable; current != null; current = current.getCause()) {
            if (type.isInstance(current)) {
                return type.cast(current);
            }
        }
        return null;
    }
}
